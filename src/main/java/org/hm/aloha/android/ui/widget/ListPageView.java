/*
 * A ListView that asks for the next page when scrolled to the bottom, using a footer progress bar
 * to mark a load in progress. onScroll sets canLoad when the last item is visible and the
 * OnPageLoadListener reports more data. onScrollStateChanged then, once scrolling reaches idle,
 * increments currentPageIndex and calls onPageChanging. The listener must be set before
 * setAdapter, because BuildProgressBar adds the footer only when a listener exists.
 * setProggressBarVisible(false) hides the footer and, when no more data remains, flags it so
 * flushPage detaches and re-attaches it.
 */
package org.hm.aloha.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.bellatro.cn.R;

import org.hm.aloha.android.ui.listener.OnPageLoadListener;

public class ListPageView extends ListView implements AbsListView.OnScrollListener {
    private final static String TAG = "ListPageView";
    private String loadMessage = "数据加载中...";
    private OnPageLoadListener listener;
    private ListAdapter mAdapter;
    /**
     * Recomputed on every scroll callback; true only while the last row is visible and the
     * listener allows loading.
     */
    private Boolean canLoad = false;
    /**
     * Page index passed to the listener; it starts at 0, so the first request from scrolling
     * reports 1.
     */
    private int currentPageIndex = 0;
    private int pageSize = 0;
    private boolean verticalSeekbarSlip = true;
    private boolean isShowBackground = true;
    private boolean isFootRemove = false;

    public ListPageView(Context context) {
        super(context);
    }

    public ListPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLoadMessage(String msg) {
        loadMessage = msg;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Sets itself as scroll listener and builds the footer before super.setAdapter, since
        // older ListView versions accept footers only before an adapter is set.
        setOnScrollListener(this);
        BuildProgressBar();
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // scrollState 0 is SCROLL_STATE_IDLE, so a page is requested once scrolling stops, not
        // during a fling.
        if (canLoad && scrollState == 0) {

            // A visible footer means a load is in progress, which blocks repeated requests.
            // Without a footer, nothing blocks the request.
            if (listener != null && (footerLayout == null || !footerLayout.isShown())) {
                currentPageIndex++;
                listener.onPageChanging(pageSize, currentPageIndex);
            }
        }
    }

    /**
     * Holds the progress bar; null until BuildProgressBar runs with a listener, and again after
     * removeProggressBar.
     */
    public RelativeLayout footerLayout;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        canLoad = false;
        if (listener != null) {
            // True when the last visible position reaches the end, e.g. items 10 to 19 visible of
            // 20 gives 10 + 10 == 20; totalItemCount includes the footer.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                canLoad = listener.canLoadData();
            }
        }
    }

    public void setProggressBarVisible(Boolean isVisible) {
        if (footerLayout != null) {
            if (isVisible) {
                // The adapter count is a position past the last row, so the list scrolls to the
                // end and the footer comes into view.
                setSelection(getAdapter().getCount());
                footerLayout.setVisibility(VISIBLE);
            } else {
                if (listener != null) {
                    canLoad = listener.canLoadData();
                }
                if (getFooterViewsCount() != 0 && footerLayout != null && !canLoad) {
                    isFootRemove = true;
                }
                footerLayout.setVisibility(GONE);
            }
        }
    }

    public void removeProggressBar() {
        if (footerLayout != null) {
            removeFooterView(footerLayout);
            footerLayout = null;
        }
    }

    /**
     * Re-attaches the footer if it was flagged after the last page, then selects position 1.
     */
    public void flushPage() {
        if (isFootRemove && footerLayout != null) {
            removeFooterView(footerLayout);
            addFooterView(footerLayout);
            isFootRemove = false;
        }
        setSelection(1);
    }

    public void BuildProgressBar() {
        if (listener != null) {
            // A footer is built only when none is attached or the field is null, so repeated
            // setAdapter calls do not stack footers.
            if (getFooterViewsCount() <= 0 || footerLayout == null) {
                footerLayout = new RelativeLayout(getContext());
                footerLayout.setGravity(Gravity.CENTER);
                footerLayout.setPadding(0, 0, 0, 0);
                footerLayout.setBackgroundColor(Color.TRANSPARENT);

                View progressbarLayout = LayoutInflater.from(getContext()).inflate(R.layout.common_data_loading_pb, null);
                progressbarLayout.setVisibility(VISIBLE);
                footerLayout.addView(progressbarLayout);

                // Starts hidden; setProggressBarVisible(true) shows it during a load.
                footerLayout.setVisibility(GONE);
                addFooterView(footerLayout);
            }
        }
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        this.listener = listener;
    }

    public boolean isShowBackground() {
        return isShowBackground;
    }

    public void setShowBackground(boolean isShowBackground) {
        this.isShowBackground = isShowBackground;
    }

    public RelativeLayout getFooterLayout() {
        return footerLayout;
    }

    /**
     * Only replaces the reference without attaching or detaching views; onScrollStateChanged and
     * setProggressBarVisible use whatever is stored.
     */
    public void setFooterLayout(RelativeLayout footerLayout) {
        this.footerLayout = footerLayout;
    }
}
