/*
 * Shows toasts through two shared Toast objects, one short and one long. initToast creates both
 * lazily from the application context. Each call then reuses an object by setting new text instead
 * of creating a new Toast. The String overloads skip null or empty messages. The Context argument
 * of the short overloads is used only to resolve a string resource.
 */
package org.hm.aloha.android.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.hm.aloha.android.AlohaApplication;

/**
 * 自定义Toast
 *
 */
public class ToastHelper {

    private static Toast longToast = null;

    private static Toast shortToast = null;

    public static void toastLong(final Context context, final String content) {

        // initToast sets both toasts, so the first call to any method prepares the other one too.
        if (longToast == null) {
            initToast();
        }

        // Fallback if initToast left the toast null: build it from the caller's application
        // context, or give up when there is no context.
        if (longToast == null && context != null) {
            longToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_LONG);
        } else if (longToast == null) {//context为null的时候，toast对象可能为null
            return;
        } else {
            longToast.setText(content);
        }
        longToast.show();
    }

    public static void toastShort(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (shortToast == null) {
                initToast();
            }
            if (shortToast != null) {
                shortToast.setText(msg);
                shortToast.show();
            }
        }
    }

    public static void toastShort(int resId) {
        if (shortToast == null) {
            initToast();
        }
        if (shortToast != null) {
            // Resolves the id against the application's resources, unlike the Context overload
            // below.
            shortToast.setText(AlohaApplication.getInstance().getResources().getString(resId));
            shortToast.show();
        }
    }

    /**
     * context is not used; this behaves like toastShort(String).
     */
    public static void toastShort(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (shortToast == null) {
                initToast();
            }
            if (shortToast != null) {
                shortToast.setText(msg);
                shortToast.show();
            }
        }
    }

    public static void toastShort(Context context, int resId) {
        if (shortToast == null) {
            initToast();
        }
        if (shortToast != null) {
            shortToast.setText(context.getResources().getString(resId));
            shortToast.show();
        }
    }

    /**
     * Both toasts come from the application context, so they are not tied to any Activity's
     * lifetime; calling this again replaces both shared instances.
     */
    private static void initToast() {
        shortToast = Toast.makeText(AlohaApplication.getInstance(), "", Toast.LENGTH_SHORT);
        longToast = Toast.makeText(AlohaApplication.getInstance(), "", Toast.LENGTH_LONG);
    }
}
