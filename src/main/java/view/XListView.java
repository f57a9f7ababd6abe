/*
 * Touch events drive both pull areas: onTouchEvent turns finger movement into growth of the header
 * box's visible height or of the footer box's bottom padding. On release it decides whether to
 * start a refresh or a load-more and starts a scroll-back animation. Header and footer share one
 * Scroller, and mScrollBack tells computeScroll which of the two to resize on each frame. The
 * flags mPullRefreshing and mPullLoading block repeated callbacks until the listener calls
 * stopRefresh or stopLoadMore.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import app.bellatro.cn.R;

/**
 * A ListView with pull-to-refresh and load-more.
 * <p>
 * Header (layout xlistview_header): pulled down from the top of the list it opens; released once
 * it is open further than its own height it stays open, shows "loading" and calls
 * IXListViewListener.onRefresh. stopRefresh closes it again; setRefreshTime sets the time it
 * shows.
 * <p>
 * Footer (layout xlistview_footer): shown only while load-more is enabled with
 * setPullLoadEnable(true) (it starts disabled). Tapping it, or pulling the list up past its end
 * by more than 50 dp and releasing, shows "loading" and calls onLoadMore; stopLoadMore ends that.
 * <p>
 * The header and the footer are not list items: they are not selectable and give no item
 * clicks. The footer is added with the first adapter.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header and the footer share these states; only the header remembers its current one, in
     * mHeaderState.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Tells computeScroll whether the shared Scroller's position is a header height or a footer
     * padding. Starting one animation replaces a running one of the other kind.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    // Pulls move the header and footer by the finger's distance divided by this.
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no gesture is being tracked; it is set again on the next event and cleared on up or
     * cancel.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    /**
     * Footer pull threshold in pixels, converted from PULL_LOAD_MORE_DELTA_DP once in
     * initWithContext.
     */
    private int mPullLoadMoreDelta;

    private IXListViewListener mListViewListener;

    private HeaderBox mHeaderBox;
    private View mHeaderArrow;
    private View mHeaderProgressBar;
    private TextView mHeaderHintTextView;
    private TextView mHeaderTimeView;
    /**
     * Starts at -1, a value no state uses, so the first setHeaderState(STATE_NORMAL) is not
     * skipped by its equality check.
     */
    private int mHeaderState = -1;
    /**
     * True from startRefresh until stopRefresh. While it is set, the header keeps its loading look
     * and springs back only to its content height.
     */
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterBox;
    private View mFooterView;
    private View mFooterProgressBar;
    private TextView mFooterHintView;
    private boolean mEnablePullLoad = false;
    /**
     * True from startLoadMore until stopLoadMore or a new setPullLoadEnable(true); it blocks a
     * second onLoadMore in the meantime.
     */
    private boolean mPullLoading = false;
    /**
     * Makes sure the footer is added only once, however many times setAdapter is called.
     */
    private boolean mFooterAdded = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        // Rounds dp to pixels: with density 2.0, 50 × 2.0 + 0.5 = 100.5 truncates to 100 px, and
        // with density 1.5 it gives 75.5, which becomes 75.
        mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderBox = new HeaderBox(context);
        // Inflating against mHeaderBox without attaching keeps the layout's height params, which
        // HeaderBox.onMeasure reads; setContent does the adding.
        View headerView = inflater.inflate(R.layout.xlistview_header, mHeaderBox, false);
        mHeaderBox.setContent(headerView);
        mHeaderArrow = headerView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = headerView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHintTextView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        // Sets the normal arrow and hint before the header is first shown.
        setHeaderState(STATE_NORMAL);
        // Added from the constructor, so it always precedes any setAdapter call. Passing false
        // keeps the header from being selectable.
        addHeaderView(mHeaderBox, null, false);

        mFooterBox = new LinearLayout(context);
        mFooterBox.setOrientation(LinearLayout.VERTICAL);
        mFooterView = inflater.inflate(R.layout.xlistview_footer, mFooterBox, false);
        mFooterBox.addView(mFooterView);
        mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // Hides only the inner footer view; mFooterBox itself is still added as a list row by
        // setAdapter.
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in before the first adapter, which older ListViews require.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterBox, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Shows (true) or hides (false) the load-more footer. Enabling it also ends a load-more
     * still shown as running.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            // Drops any leftover pull padding so the hidden footer takes no extra space.
            setFooterPullHeight(0);
        } else {
            // Clears the flag first, because startLoadMore would otherwise ignore the next tap or
            // pull.
            mPullLoading = false;
            mFooterView.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Ends a refresh: the header closes.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // After the flag is cleared, resetHeaderHeight no longer stops at the content height
            // and animates the header shut.
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * Ends a load-more: the footer shows its normal hint again.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            // The footer's pull padding was already animated back on release, so only the hint
            // needs restoring.
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * The last refresh time shown in the header, as given.
     */
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    private void setHeaderState(int state) {
        // Skips repeat calls, since updateHeaderHeight calls this on every move event;
        // setFooterState has no such check.
        if (state == mHeaderState) {
            return;
        }
        switch (state) {
            case STATE_READY:
                mHeaderArrow.setVisibility(View.VISIBLE);
                // The arrow turns over while release would refresh, and every other state turns it
                // back to 0.
                mHeaderArrow.setRotation(180f);
                mHeaderProgressBar.setVisibility(View.INVISIBLE);
                mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                mHeaderArrow.setVisibility(View.INVISIBLE);
                mHeaderArrow.setRotation(0f);
                mHeaderProgressBar.setVisibility(View.VISIBLE);
                mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                mHeaderArrow.setVisibility(View.VISIBLE);
                mHeaderArrow.setRotation(0f);
                mHeaderProgressBar.setVisibility(View.INVISIBLE);
                mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        switch (state) {
            case STATE_READY:
                mFooterProgressBar.setVisibility(View.INVISIBLE);
                mFooterHintView.setVisibility(View.VISIBLE);
                mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                mFooterProgressBar.setVisibility(View.VISIBLE);
                // While loading, the hint is hidden but keeps its last text.
                mFooterHintView.setVisibility(View.INVISIBLE);
                break;
            default:
                mFooterProgressBar.setVisibility(View.INVISIBLE);
                mFooterHintView.setVisibility(View.VISIBLE);
                mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    private void startRefresh() {
        // onTouchEvent calls this only when mPullRefreshing is false, so the flag is set before
        // the listener runs.
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A tap on the footer and a pull past the threshold both end here, so this guard lets only
        // the first of them call onLoadMore.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        mHeaderBox.setVisibleHeight((int) delta + mHeaderBox.getVisibleHeight());
        if (!mPullRefreshing) {
            // The header is ready once it is opened past its full content: for example, with
            // content 60 px, a visible height of 61 gives READY and 60 gives NORMAL.
            setHeaderState(mHeaderBox.getVisibleHeight() > mHeaderBox.getContentHeight() ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned at its first row, so the growing header pushes the items down
        // instead of the list scrolling.
        setSelection(0);
    }

    /**
     * Animates the header back: fully closed, or to its own height while a refresh runs.
     */
    private void resetHeaderHeight() {
        int height = mHeaderBox.getVisibleHeight();
        // Already closed: there is nothing to animate.
        if (height == 0) {
            return;
        }
        // A running refresh keeps the header open at its content height. For example, with content
        // 60 px, a height of 60 stays, while 90 animates by −30 down to 60. Without a refresh, 45
        // animates by −45 to 0.
        if (mPullRefreshing && height <= mHeaderBox.getContentHeight()) {
            return;
        }
        int finalHeight = mPullRefreshing ? mHeaderBox.getContentHeight() : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // The redraw leads to computeScroll, which applies the animation frame by frame.
        invalidate();
    }

    private int getFooterPullHeight() {
        // The footer's pull distance lives in the box's bottom padding, so it adds space under the
        // footer view.
        return mFooterBox.getPaddingBottom();
    }

    private void setFooterPullHeight(int height) {
        mFooterBox.setPadding(0, 0, 0, Math.max(0, height));
    }

    private void updateFooterHeight(float delta) {
        // The caller passes −deltaY, so an upward finger movement makes height grow.
        int height = getFooterPullHeight() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // The hint changes only while load-more is enabled and idle. For example, with a 100
            // px threshold, 101 shows READY and 100 shows NORMAL.
            setFooterState(height > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterPullHeight(height);
    }

    private void resetFooterHeight() {
        int height = getFooterPullHeight();
        if (height > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // Animates the padding from its current value down to 0 over SCROLL_DURATION ms.
            mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
            invalidate();
        }
    }

    private boolean isLastItemVisible() {
        ListAdapter adapter = getAdapter();
        // With a header or footer added, getAdapter returns the wrapping adapter, whose count
        // includes both; this is true only when the footer row, which is last, is on screen.
        return adapter != null && getLastVisiblePosition() == adapter.getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // Seeds the position when no down was seen, so the first move measures 0 instead of
            // the raw coordinate.
            mLastY = ev.getRawY();
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down. The position is updated at every move, so
                // each delta covers one event only.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header check comes first. It also applies to upward moves while the header
                // is partly open, so pushing up closes it before the list scrolls.
                if (getFirstVisiblePosition() == 0 && (mHeaderBox.getVisibleHeight() > 0 || deltaY > 0)) {
                    // The pull is damped: a 90 px finger movement opens the header by 50 px.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && isLastItemVisible() && (getFooterPullHeight() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Up or cancel: the pull ends.
                mLastY = -1;
                // The header is judged only while the list is at its top; a refresh starts when
                // the header is open past its content height.
                if (getFirstVisiblePosition() == 0) {
                    if (!mPullRefreshing && mHeaderBox.getVisibleHeight() > mHeaderBox.getContentHeight()) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (isLastItemVisible()) {
                    // Load-more starts only past the threshold, for example more than 100 px at
                    // density 2.0. The padding is animated back either way.
                    if (mEnablePullLoad && getFooterPullHeight() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event is always passed to ListView as well, so normal scrolling and item touches
        // keep working during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has ended, so frames stop being
        // requested.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                // Each frame sets the height, and setVisibleHeight requests a new layout.
                mHeaderBox.setVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterPullHeight(mScroller.getCurrY());
            }
            // Schedules the next frame until the Scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Holds the header layout and shows only its bottom part, visibleHeight pixels tall; the
     * content's full height is the distance a pull must pass to refresh.
     */
    private static class HeaderBox extends ViewGroup {
        private View mContent;
        /**
         * Height the box takes in the list; 0 means closed.
         */
        private int mVisibleHeight = 0;
        /**
         * Measured height of the header layout. It is 0 until the first measure pass, and is then
         * refreshed on every measure.
         */
        private int mContentHeight = 0;

        HeaderBox(Context context) {
            super(context);
        }

        void setContent(View content) {
            mContent = content;
            addView(content);
        }

        int getVisibleHeight() {
            return mVisibleHeight;
        }

        int getContentHeight() {
            return mContentHeight;
        }

        void setVisibleHeight(int height) {
            // Negative heights are clamped, so an upward push or an animation overshoot cannot go
            // below closed.
            mVisibleHeight = Math.max(0, height);
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // A fixed height from the layout is used exactly; match_parent or wrap_content lets
            // the content take its natural height unconstrained.
            int childHeightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            mContentHeight = mContent.getMeasuredHeight();
            // The box reports only its visible height, so the taller content is clipped to the
            // slice nearest its bottom.
            setMeasuredDimension(width, mVisibleHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The content sits on the box's bottom edge, so a pull reveals it from the bottom up.
            mContent.layout(0, mVisibleHeight - mContentHeight, r - l, mVisibleHeight);
        }
    }
}
