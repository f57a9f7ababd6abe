// Stand-in for the com.oguzdev.circularfloatingactionmenu.library library (not served by any
// registry in the form this app calls): helper for the library's own resources.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;

/**
 * The library's dimens and drawables were merged into the app's resources, so they are found by
 * name in the app package.
 */
final class LibraryResources {

    private LibraryResources() {
    }

    static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The dimension in pixels, or fallbackDp converted to pixels when the app has no such dimen.
     */
    static int dimen(Context context, String name, int fallbackDp) {
        int id = id(context, name, "dimen");
        if (id != 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return Math.round(fallbackDp * context.getResources().getDisplayMetrics().density);
    }
}
