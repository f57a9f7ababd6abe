package org.hm.aloha.android.ui.listener;

import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Colours the tab titles of the indicators. Every tab view used here is itself a TextView (the
 * roots of tab_top and tab_top1), so the tab view is the one coloured; a tab of any other kind is
 * left as it is.
 */
public class MyOnTransitionTextListener extends OnTransitionTextListener {

    @Override
    public TextView getTextView(View tabItemView, int position) {
        return tabItemView instanceof TextView ? (TextView) tabItemView : null;
    }
}
