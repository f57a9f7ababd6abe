package app.bellatro.cn.android.ui.utils;

import android.content.Context;

/**
 * Keeps the application context for user prompts; BellatroApp.onCreate calls init.
 */
public class PromptUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
