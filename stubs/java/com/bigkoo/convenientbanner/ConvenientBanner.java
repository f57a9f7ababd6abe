// Stand-in for the com.bigkoo.convenientbanner library (not served by any registry in the form
// this app calls): only the members this app calls.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.adapter.CBViewHolderCreator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner over a ViewPager: its pages come from holders, it can turn them on a timer and it can
 * show a row of dots for the current page.
 */
public class ConvenientBanner extends FrameLayout {

    /**
     * Duration in ms of a page turn unless setScrollDuration sets another.
     */
    public static final int SCROLLDURATIONDEFAULT = 800;

    /**
     * Whether the timer goes on from the last page back to the first. Read at each turn; set from
     * the layout attribute canLoop (true when absent).
     */
    public boolean canLoop = true;

    public enum Transformer {
        /**
         * Pages slide side by side, as the ViewPager moves them.
         */
        DefaultTransformer
    }

    private final BannerViewPager viewPager;
    private final LinearLayout pointsLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> points = new ArrayList<ImageView>();
    private DurationScroller scroller;
    private int[] pageIndicatorId;
    private Transformer transformer = Transformer.DefaultTransformer;
    private long autoTurningTime;
    private boolean turning;
    private boolean turnOnPageChange;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= count) {
                    if (!canLoop) {
                        turning = false;
                        return;
                    }
                    next = 0;
                }
                viewPager.setCurrentItem(next, true);
            }
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("canLoop".equals(attrs.getAttributeName(i))) {
                    canLoop = attrs.getAttributeBooleanValue(i, true);
                }
            }
        }
        viewPager = new BannerViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pointsLayout = new LinearLayout(context);
        pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        LayoutParams pointsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        pointsParams.bottomMargin = margin;
        addView(pointsLayout, pointsParams);
        installScroller(context);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
                if (turnOnPageChange && autoTurningTime > 0) {
                    startTurning(autoTurningTime);
                }
            }
        });
    }

    /**
     * Shows one page per item of datas, each made by a holder from holderCreator.
     */
    public <T> void setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator, List<T> datas) {
        viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
    }

    /**
     * Shows a dot per page: page_indicatorId[0] for the other pages, [1] for the current one.
     */
    public void setPageIndicator(int[] page_indicatorId) {
        this.pageIndicatorId = page_indicatorId;
        pointsLayout.removeAllViews();
        points.clear();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int padding = Math.round(3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(padding, 0, padding, 0);
            pointsLayout.addView(point);
            points.add(point);
        }
        updatePoints(viewPager.getCurrentItem());
    }

    /**
     * Turns to the next page every autoTurningTime ms.
     */
    public void startTurning(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        turning = true;
        handler.removeCallbacks(turnTask);
        handler.postDelayed(turnTask, autoTurningTime);
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    /**
     * From now on each page change starts the timer again with the last startTurning interval, so
     * turning goes on (or resumes) a full interval after a page is swiped to.
     */
    public void pageChangeStartTurn() {
        turnOnPageChange = true;
    }

    /**
     * Whether the pages follow the finger; they do unless set to false.
     */
    public void setManualPageable(boolean manualPageable) {
        viewPager.manualPageable = manualPageable;
    }

    /**
     * The only transformer is the pager's own side-by-side slide, so the pages move as before.
     */
    public void setPageTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Duration in ms of each page turn.
     */
    public void setScrollDuration(int scrollDuration) {
        if (scroller != null) {
            scroller.duration = scrollDuration;
        }
    }

    private void updatePoints(int current) {
        if (pageIndicatorId == null) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setImageResource(i == current ? pageIndicatorId[1] : pageIndicatorId[0]);
        }
    }

    /**
     * The support ViewPager keeps its Scroller private; it is replaced with one whose duration
     * setScrollDuration controls. Without it, page turns keep the pager's own durations.
     */
    private void installScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(context);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    private static class DurationScroller extends Scroller {
        int duration = SCROLLDURATIONDEFAULT;

        DurationScroller(Context context) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Quick start, gentle stop.
                    float u = t - 1f;
                    return u * u * u * u * u + 1f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    private static class BannerViewPager extends ViewPager {
        boolean manualPageable = true;

        BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return manualPageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return manualPageable && super.onTouchEvent(ev);
        }
    }
}
