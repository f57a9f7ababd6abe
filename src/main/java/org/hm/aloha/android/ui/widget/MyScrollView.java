/*
 * A ScrollView that leaves touches inside one chosen view to that view, reports its vertical
 * scroll offset to one listener, and ignores focus requests from WebView children.
 * onInterceptTouchEvent returns false whenever ViewUtils.inRangeOfView places the event within
 * ignoreView, so the scroll view does not take over that gesture. Otherwise ScrollView's normal
 * interception applies. Fading edges are turned off at construction.
 */
package org.hm.aloha.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import org.hm.aloha.android.ui.util.ViewUtils;

public class MyScrollView extends ScrollView {
    //响应的区域
    private View ignoreView;

    View.OnTouchListener mGestureListener;
    private Context contextTmp;

    public void setIgnoreView(View ignoreView) {
        this.ignoreView = ignoreView;
    }

    public MyScrollView(Context context) {
        // Both shorter constructors chain to the three-argument one, which also disables the
        // fading edge.
        this(context, null);
        contextTmp = context;
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        contextTmp = context;
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contextTmp = context;
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ignoreView != null) {
            // Checked on every event; returning false leaves the event with the child under the
            // touch.
            if (ViewUtils.inRangeOfView(ignoreView, ev)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * 滚动接口监听器
     */
    private OnScrollListener onScrollListener;

    public static interface OnScrollListener {

        public void onScroll(int scrollY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {

        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new vertical offset t is passed on; the horizontal and old offsets are
            // dropped.
            onScrollListener.onScroll(t);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Skipping the super call for WebView focus stops ScrollView from scrolling to bring the
        // focused WebView into view.
        if (!(focused instanceof WebView)) {
            super.requestChildFocus(child, focused);
        }
    }

}
