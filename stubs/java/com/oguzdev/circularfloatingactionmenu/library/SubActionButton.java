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
 * A small round button of the menu, shown only while the menu is open.
 */
public class SubActionButton extends FrameLayout {

    SubActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    /**
     * One builder can build several buttons; each build takes the content view set last.
     */
    public static class Builder {
        private final Activity activity;
        private View contentView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public SubActionButton build() {
            SubActionButton button = new SubActionButton(activity);
            int size = LibraryResources.dimen(activity, "sub_action_button_size", 48);
            int contentMargin = LibraryResources.dimen(activity, "sub_action_button_content_margin", 8);
            int background = LibraryResources.id(activity, "button_sub_action_selector", "drawable");
            if (background != 0) {
                button.setBackgroundResource(background);
            }
            if (contentView != null) {
                LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                contentParams.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
                button.addView(contentView, contentParams);
            }
            button.setLayoutParams(new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
            return button;
        }
    }
}
