// Stand-in for the com.shizhefei.view.indicator library (not served by any registry): only the
// members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal tab strip that scrolls when its tabs are wider than the view. Tabs share out any
 * spare width; the selected tab is kept in view and the scroll bar is drawn under it, following
 * the pager while it moves.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final LinearLayout tabsLayout;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndicatorAdapter adapter;
    private ScrollBar scrollBar;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private int selectedItem;
    private int scrollPosition;
    private float scrollOffset;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateTabs();
        }
    };

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = tabsLayout.indexOfChild(v);
            if (position < 0) {
                return;
            }
            int pre = selectedItem;
            setCurrentItem(position, true);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(v, position, pre);
            }
        }
    };

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Narrow tabs are stretched to fill the strip.
        setFillViewport(true);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        updateTransition();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        updateTabs();
    }

    /**
     * The tab view at position, or null when there is none.
     */
    public View getItemView(int position) {
        return tabsLayout.getChildAt(position);
    }

    @Override
    public int getCurrentItem() {
        return selectedItem;
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = tabsLayout.getChildCount();
        if (count > 0) {
            item = Math.max(0, Math.min(item, count - 1));
        }
        selectedItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTransition();
        scrollToTab(item, anim);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (onTransitionListener != null && positionOffset > 0) {
            View left = getItemView(position);
            View right = getItemView(position + 1);
            if (left != null && right != null) {
                onTransitionListener.onTransition(left, position, 1 - positionOffset);
                onTransitionListener.onTransition(right, position + 1, positionOffset);
            }
        }
        invalidate();
    }

    private void updateTabs() {
        List<View> oldTabs = new ArrayList<View>();
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            oldTabs.add(tabsLayout.getChildAt(i));
        }
        tabsLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < oldTabs.size() ? oldTabs.get(i) : null;
            View tab = adapter.getView(i, convertView, tabsLayout);
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            tab.setOnClickListener(tabClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tabsLayout.addView(tab, params);
        }
        if (selectedItem >= count) {
            selectedItem = Math.max(0, count - 1);
        }
        scrollPosition = selectedItem;
        scrollOffset = 0;
        updateTransition();
        requestLayout();
        invalidate();
    }

    private void updateTransition() {
        int count = tabsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = tabsLayout.getChildAt(i);
            tab.setSelected(i == selectedItem);
            if (onTransitionListener != null) {
                onTransitionListener.onTransition(tab, i, i == selectedItem ? 1f : 0f);
            }
        }
    }

    private void scrollToTab(final int position, final boolean anim) {
        final View tab = getItemView(position);
        if (tab == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
                if (anim) {
                    smoothScrollTo(x, 0);
                } else {
                    scrollTo(x, 0);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getItemView(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float width = scrollBar.getWidth(scrollPosition, tab.getWidth());
        View next = getItemView(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            float nextWidth = scrollBar.getWidth(scrollPosition + 1, next.getWidth());
            center += (nextCenter - center) * scrollOffset;
            width += (nextWidth - width) * scrollOffset;
        }
        int barHeight = scrollBar.getHeight(getHeight());
        barPaint.setColor(scrollBar.getColor());
        canvas.drawRect(center - width / 2, getHeight() - barHeight, center + width / 2, getHeight(), barPaint);
    }
}
