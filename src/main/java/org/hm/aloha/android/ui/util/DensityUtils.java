package org.hm.aloha.android.ui.util;

import android.content.Context;

/**
 * Unit conversion by the screen density.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp to px, rounded: 20 dp at density 3.0 gives 60 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
