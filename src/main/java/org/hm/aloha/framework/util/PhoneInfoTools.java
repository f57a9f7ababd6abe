package org.hm.aloha.framework.util;

import android.content.Context;

/**
 * 手机屏幕信息
 */
public class PhoneInfoTools {

    private PhoneInfoTools() {
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
