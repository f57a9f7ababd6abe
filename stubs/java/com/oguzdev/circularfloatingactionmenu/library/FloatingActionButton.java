// Stand-in for the com.oguzdev.circularfloatingactionmenu.library library (not served by any
// registry in the form this app calls): only the members this app calls.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The round main button, pinned to the bottom right corner of the activity's content.
 */
public class FloatingActionButton extends FrameLayout {

    FloatingActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    /**
     * Size and background come from the resources this library shares with the app
     * (dimen action_button_size, drawable button_action_selector), looked up by name.
     */
    public static class Builder {
        private final Activity activity;
        private final int marginBottom;
        private View contentView;

        /**
         * marginBottom is the distance in pixels from the bottom of the content.
         */
        public Builder(Activity activity, int marginBottom) {
            this.activity = activity;
            this.marginBottom = marginBottom;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(activity);
            int size = LibraryResources.dimen(activity, "action_button_size", 72);
            int margin = LibraryResources.dimen(activity, "action_button_margin", 16);
            int contentMargin = LibraryResources.dimen(activity, "action_button_content_margin", 16);
            int background = LibraryResources.id(activity, "button_action_selector", "drawable");
            if (background != 0) {
                button.setBackgroundResource(background);
            }
            if (contentView != null) {
                LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                contentParams.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
                button.addView(contentView, contentParams);
            }
            LayoutParams params = new LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM);
            params.setMargins(margin, margin, margin, marginBottom);
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            root.addView(button, params);
            return button;
        }
    }
}
