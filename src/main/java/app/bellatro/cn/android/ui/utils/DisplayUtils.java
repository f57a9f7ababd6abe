package app.bellatro.cn.android.ui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density, read once by init from the application's display metrics.
 * BellatroApp.onCreate calls init before any screen uses the other methods.
 */
public class DisplayUtils {

    private static DisplayMetrics sMetrics;

    public static void init(Context context) {
        sMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * dp to px, rounded: 120 dp at density 2.0 gives 240 px.
     */
    public static int dp2px(int dp) {
        return (int) (dp * sMetrics.density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getDisplayWidth() {
        return sMetrics.widthPixels;
    }
}
