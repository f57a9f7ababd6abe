/*
 * Reads screen metrics from the context's resources: the status bar height through the platform
 * dimension resource, and the display width and height from DisplayMetrics.
 */
package org.hm.aloha.framework.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 设备屏幕信息
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * 状态栏高度（像素），系统没有提供时返回 0
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform has no such resource, which gives the 0
        // fallback.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
