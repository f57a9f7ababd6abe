// Stand-in for the com.shizhefei.view.indicator library (not served by any registry): only the
// members this app calls.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.ScrollIndicatorView;

/**
 * A bar of one colour, as wide as the text of the tab it sits under.
 */
public class TextWidthColorBar implements ScrollBar {

    private final ScrollIndicatorView indicatorView;
    private final int color;
    private final int height;

    public TextWidthColorBar(Context context, ScrollIndicatorView indicatorView, int color, int height) {
        this.indicatorView = indicatorView;
        this.color = color;
        this.height = height;
    }

    @Override
    public int getWidth(int position, int tabWidth) {
        TextView textView = findTextView(indicatorView.getItemView(position));
        if (textView == null || textView.getText() == null) {
            return tabWidth;
        }
        int textWidth = (int) textView.getPaint().measureText(textView.getText().toString());
        return Math.min(textWidth, tabWidth);
    }

    @Override
    public int getHeight(int tabHeight) {
        return height;
    }

    @Override
    public int getColor() {
        return color;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
