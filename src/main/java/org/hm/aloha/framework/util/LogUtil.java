/*
 * Thin wrappers over android.util.Log at debug, info and error level, each gated by
 * UtilsConfig.IS_SHOW_LOG. String.valueOf turns a null message into the text "null" before it is
 * logged.
 */
package org.hm.aloha.framework.util;

import android.util.Log;

/**
 * 日志输出，UtilsConfig.IS_SHOW_LOG 为 false 时不输出
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (UtilsConfig.IS_SHOW_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (UtilsConfig.IS_SHOW_LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (UtilsConfig.IS_SHOW_LOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
