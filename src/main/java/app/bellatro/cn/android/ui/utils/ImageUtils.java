package app.bellatro.cn.android.ui.utils;

import android.content.Context;

/**
 * Keeps the application context for image work; BellatroApp.onCreate calls init.
 */
public class ImageUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
