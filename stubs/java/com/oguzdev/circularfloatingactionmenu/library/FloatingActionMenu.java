// Stand-in for the com.oguzdev.circularfloatingactionmenu.library library (not served by any
// registry in the form this app calls): only the members this app calls.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of sub buttons opened and closed by a click on its main button. Open, it shows the
 * background view over the activity's content and sets the sub buttons on a circle (radius:
 * dimen action_menu_radius) around the centre given by setCenter.
 */
public class FloatingActionMenu {

    private final Activity activity;
    private final View mainActionView;
    private final List<View> subActionViews;
    private final int radius;
    private int centerX;
    private int centerY;
    private View background;
    private boolean open;
    private MenuStateChangeListener stateChangeListener;

    FloatingActionMenu(Activity activity, View mainActionView, List<View> subActionViews) {
        this.activity = activity;
        this.mainActionView = mainActionView;
        this.subActionViews = subActionViews;
        this.radius = LibraryResources.dimen(activity, "action_menu_radius", 100);
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    /**
     * x and y are screen coordinates of the circle's centre; background is shown behind the sub
     * buttons while the menu is open.
     */
    public void setCenter(int x, int y, View background, Activity activity) {
        this.centerX = x;
        this.centerY = y;
        this.background = background;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The menu opens and closes at once; animated is accepted for the callers' sake.
     */
    public void open(boolean animated) {
        if (open) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        if (background != null) {
            root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int count = subActionViews.size();
        for (int i = 0; i < count; i++) {
            View sub = subActionViews.get(i);
            int width = sizeOf(sub, true);
            int height = sizeOf(sub, false);
            // Evenly round the circle, the first at the top, going clockwise.
            double angle = Math.toRadians(-90 + 360.0 * i / count);
            int x = centerX - rootLocation[0] + (int) Math.round(radius * Math.cos(angle)) - width / 2;
            int y = centerY - rootLocation[1] + (int) Math.round(radius * Math.sin(angle)) - height / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            params.leftMargin = x;
            params.topMargin = y;
            root.addView(sub, params);
        }
        mainActionView.bringToFront();
        open = true;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (!open) {
            return;
        }
        for (View sub : subActionViews) {
            removeFromParent(sub);
        }
        if (background != null) {
            removeFromParent(background);
        }
        open = false;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    /**
     * Whether the event, in screen coordinates, falls on one of the shown sub buttons.
     */
    public boolean inRangeOfView(MotionEvent ev) {
        if (!open) {
            return false;
        }
        int[] location = new int[2];
        for (View sub : subActionViews) {
            sub.getLocationOnScreen(location);
            float x = ev.getRawX();
            float y = ev.getRawY();
            if (x >= location[0] && x <= location[0] + sizeOf(sub, true)
                    && y >= location[1] && y <= location[1] + sizeOf(sub, false)) {
                return true;
            }
        }
        return false;
    }

    private static int sizeOf(View view, boolean width) {
        int measured = width ? view.getWidth() : view.getHeight();
        if (measured > 0) {
            return measured;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            int size = width ? params.width : params.height;
            if (size > 0) {
                return size;
            }
        }
        return 0;
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    public static class Builder {
        private final Activity activity;
        private final List<View> subActionViews = new ArrayList<View>();
        private View actionView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addSubActionView(View subActionView) {
            subActionViews.add(subActionView);
            return this;
        }

        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(activity, actionView, subActionViews);
        }
    }
}
