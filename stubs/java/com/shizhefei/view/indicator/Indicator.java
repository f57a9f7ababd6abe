// Stand-in for the com.shizhefei.view.indicator library (not served by any registry): only the
// members this app calls, plus the plumbing IndicatorViewPager needs to drive a tab strip.
package com.shizhefei.view.indicator;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tabs. One tab is selected at a time; a click on a tab is reported to the
 * OnItemSelectedListener, and the transition listener is told how selected each tab is.
 */
public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    /**
     * Selects a tab without reporting it to the OnItemSelectedListener.
     */
    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    void setOnTransitionListener(OnTransitionListener onTransitionListener);

    /**
     * Follows the pager while it is dragged or settling: position is the page on the left and
     * positionOffset the share of the next page that is showing.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * Supplies the tab views.
     */
    abstract class IndicatorAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    interface OnItemSelectedListener {
        /**
         * A tab was clicked; select is its position and preSelect the position selected before.
         */
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    interface OnTransitionListener {
        /**
         * selectPercent is 1 for the selected tab, 0 for the others, and in between while the
         * pager moves from one tab to the next.
         */
        void onTransition(View view, int position, float selectPercent);
    }
}
