package org.hm.aloha.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与比较
 */
public class TimeUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    private TimeUtil() {
    }

    /**
     * 按 pattern 格式化时间，date 为 null 时返回 ""
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按 pattern 解析时间字符串
     */
    public static Date getDateByStrDate(String strDate, String pattern) throws ParseException {
        if (strDate == null) {
            throw new ParseException("null date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(strDate);
    }

    /**
     * 把 fromPattern 格式的时间字符串转成 toPattern 格式；无法解析时原样返回
     */
    public static String transformTimeFormat(String strDate, String fromPattern, String toPattern) {
        try {
            return format(getDateByStrDate(strDate, fromPattern), toPattern);
        } catch (ParseException e) {
            return strDate;
        }
    }

    /**
     * 距现在过去了多久，如 "3分钟"、"2小时"、"5天"（不足一分钟按一分钟算），调用方自己加 "前"
     */
    public static String getPassTime(long time) {
        long pass = System.currentTimeMillis() - time;
        if (pass < HOUR) {
            return Math.max(1, pass / MINUTE) + "分钟";
        } else if (pass < DAY) {
            return pass / HOUR + "小时";
        } else if (pass < MONTH) {
            return pass / DAY + "天";
        } else if (pass < YEAR) {
            return pass / MONTH + "个月";
        }
        return pass / YEAR + "年";
    }

    /**
     * 同 getPassTime(long)，时间为 "yyyy-MM-dd HH:mm:ss" 格式的字符串；无法解析时原样返回
     */
    public static String getPassTime(String strDate) {
        try {
            return getPassTime(getDateByStrDate(strDate, DEFAULT_PATTERN).getTime());
        } catch (ParseException e) {
            return strDate == null ? "" : strDate;
        }
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 是否是今年
     */
    public static boolean isThisYear(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return now.get(Calendar.YEAR) == c.get(Calendar.YEAR);
    }
}
