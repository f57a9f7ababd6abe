/*
 * Validates phone numbers and passwords with precompiled regular expressions. Every check returns
 * false for null instead of throwing, and isTelNumber accepts a string that matches either the
 * mobile or the landline pattern.
 */
package org.hm.aloha.framework.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class PatternUtil {

    /**
     * 大陆手机号：1开头，第二位3-9，共11位
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 密码：6-15位，不含空白字符
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,15}$");

    /**
     * 固定电话：可带区号（0开头3-4位，后面可有"-"），号码7-8位
     */
    private static final Pattern LANDLINE_NUMBER = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

    private PatternUtil() {
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE_NUMBER.matcher(str).matches();
    }

    public static boolean checkPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    /**
     * 手机号或固定电话
     */
    public static boolean isTelNumber(String str) {
        // For example, "010-12345678" fails the mobile pattern but matches the landline one, with
        // 010 as the area code.
        return str != null && (PHONE_NUMBER.matcher(str).matches() || LANDLINE_NUMBER.matcher(str).matches());
    }
}
