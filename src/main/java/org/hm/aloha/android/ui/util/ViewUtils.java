package org.hm.aloha.android.ui.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * View helpers: field errors, the soft keyboard and on-screen positions.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Shows the string resId as the field's error and moves the focus to the field.
     */
    public static void setErrorText(TextView view, int resId) {
        view.setError(view.getContext().getString(resId));
        view.requestFocus();
    }

    /**
     * Hides the soft keyboard opened for the window that holds view.
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the event's raw (screen) coordinates fall inside the view's on-screen rectangle.
     * A null view is never hit.
     */
    public static boolean inRangeOfView(View view, MotionEvent ev) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        float rawX = ev.getRawX();
        float rawY = ev.getRawY();
        return rawX >= x && rawX <= x + view.getWidth() && rawY >= y && rawY <= y + view.getHeight();
    }

    /**
     * The view's left edge on the screen, in pixels.
     */
    public static int getX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * The view's top edge on the screen, in pixels (the status bar included).
     */
    public static int getY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
