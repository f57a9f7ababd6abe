/*
 * Converts between Date and text in two fixed patterns, with the China locale. A new
 * SimpleDateFormat is built on every call, so no formatter instance is shared between calls or
 * threads. Both parsing methods go through parse, which turns null input or a parse failure into
 * null after printing the stack trace.
 */
package org.hm.aloha.framework.web.cache.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转：时间用 "yyyy-MM-dd HH:mm:ss"，日期用 "yyyy-MM-dd"
 */
public class DateUtil {
	private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String PATTERN_DATE = "yyyy-MM-dd";

	private DateUtil() {
	}

	public static String Date2StringyyyyMMddHHmmss(Date date) {
		return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.CHINA).format(date);
	}

	/**
	 * 解析 "yyyy-MM-dd HH:mm:ss"，无法解析时返回 null
	 */
	public static Date Date2StringyyyyMMddHHmmss(String date) {
		return parse(date, PATTERN_DATE_TIME);
	}

	/**
	 * 解析 "yyyy-MM-dd"，无法解析时返回 null
	 */
	public static Date String2DateYYYYMMDD(String date) {
		return parse(date, PATTERN_DATE);
	}

	private static Date parse(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			// DateFormat.parse reads from the start of the text and need not use all of it, so a
			// full "yyyy-MM-dd HH:mm:ss" string given to the date-only pattern yields that day at
			// midnight.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
