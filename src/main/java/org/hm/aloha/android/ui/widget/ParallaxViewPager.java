package org.hm.aloha.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.hm.aloha.android.ui.listener.OnMyPageChangeListener;

/**
 * A ViewPager whose bitmap background moves slower than its pages (parallax), and which reports
 * page changes to an OnMyPageChangeListener.
 * <p>
 * Background: a bitmap background is scaled to cover the pager and scrolls by
 * (1 - overlapPercentage) of a page width per page, so the background shown on neighbouring pages
 * overlaps by overlapPercentage. Other backgrounds (colours) are drawn as usual.
 * <p>
 * Listener: onPageScrolled and onPageSelected are forwarded. A drag that goes on past the last
 * page (a left drag of more than the touch slop while the last page is current) is reported once
 * per gesture as onPageScrolled(lastIndex, 0, -dragDistance), so the distance is negative.
 */
public class ParallaxViewPager extends ViewPager {

    private OnMyPageChangeListener mMyPageChangeListener;
    private float mOverlapPercentage = 0.5f;
    // Set from setBackgroundDrawable, which the View constructor may call before this class's
    // field initializers run, so it has no initializer of its own.
    private Bitmap mBackgroundBitmap;
    private final Rect mSrcRect = new Rect();
    private final Rect mDstRect = new Rect();
    private int mTouchSlop;
    private float mDownX;
    private boolean mOverDragReported;

    public ParallaxViewPager(Context context) {
        super(context);
        init(context);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mMyPageChangeListener != null) {
                    mMyPageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    public void setMyPageChangeListener(OnMyPageChangeListener listener) {
        mMyPageChangeListener = listener;
    }

    /**
     * How much of the background two neighbouring pages share, from 0 (none) to 1 (a fixed
     * background). Values outside that range are clamped.
     */
    public void setOverlapPercentage(float overlapPercentage) {
        mOverlapPercentage = Math.max(0f, Math.min(1f, overlapPercentage));
        invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof BitmapDrawable) {
            // The bitmap is drawn by onDraw with the parallax offset instead of as a fixed
            // background.
            mBackgroundBitmap = ((BitmapDrawable) background).getBitmap();
            super.setBackgroundDrawable(null);
            invalidate();
        } else {
            mBackgroundBitmap = null;
            super.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawParallaxBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawParallaxBackground(Canvas canvas) {
        Bitmap bitmap = mBackgroundBitmap;
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0
                || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        PagerAdapter adapter = getAdapter();
        int pageCount = adapter == null ? 1 : Math.max(1, adapter.getCount());

        // Background shift per page and the background width all pages need, in view pixels.
        float step = width * (1f - mOverlapPercentage);
        float neededWidth = width + step * (pageCount - 1);
        float scale = Math.max((float) height / bitmap.getHeight(), neededWidth / bitmap.getWidth());

        float pageOffset = (float) getScrollX() / (width + getPageMargin());
        float left = pageOffset * step;
        mSrcRect.set((int) (left / scale), 0, (int) ((left + width) / scale), (int) (height / scale));
        // The canvas is in scrolled coordinates, so the visible area starts at getScrollX().
        mDstRect.set(getScrollX(), 0, getScrollX() + width, height);
        canvas.drawBitmap(bitmap, mSrcRect, mDstRect, null);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (mMyPageChangeListener != null) {
            mMyPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mOverDragReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                reportOverDrag(ev);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void reportOverDrag(MotionEvent ev) {
        PagerAdapter adapter = getAdapter();
        if (mOverDragReported || mMyPageChangeListener == null || adapter == null || adapter.getCount() < 1) {
            return;
        }
        int last = adapter.getCount() - 1;
        // Positive when the finger moves left, that is towards a page after the current one.
        float dragDistance = mDownX - ev.getX();
        if (getCurrentItem() == last && dragDistance > mTouchSlop) {
            mOverDragReported = true;
            mMyPageChangeListener.onPageScrolled(last, 0f, -(int) dragDistance);
        }
    }
}
