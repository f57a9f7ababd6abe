/*
 * The single shared state is mMatrix: resetMatrix builds it from the bitmap and border sizes,
 * gestures change it through scaleBy and moveBy, and clip() redraws the bitmap through the same
 * matrix, so the saved crop matches what the screen shows. setBitmap, onSizeChanged and clip()
 * each call resetMatrix, and gestures are ignored until one of those calls succeeds. Every change
 * ends in keepBorderCovered and then applyMatrix. The border rectangle is recomputed from the
 * current view size before each use rather than cached.
 */
package app.bellatro.cn.android.ui.widget.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows an image under a square clip border for cropping. The border spans the layout's width
 * less 20 dp on each side and is centred vertically; outside it the image is dimmed. The image
 * starts scaled to cover the border and centred; one finger moves it and two fingers zoom it (up
 * to 4 times the starting scale), and it always keeps the border covered. clip() returns the part
 * of the image inside the border.
 */
public class ClipImageLayout extends FrameLayout {

    private static final int BORDER_HORIZONTAL_PADDING_DP = 20;
    /**
     * Upper zoom bound relative to mMinScale: a starting scale of 0.5 allows zooming up to 2.0.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private final Paint mShadowPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBorderRect = new RectF();
    private final RectF mTmpRect = new RectF();
    private final int mHorizontalPadding;
    private final ScaleGestureDetector mScaleDetector;

    private Bitmap mBitmap;
    /**
     * Cleared by setBitmap and set only when resetMatrix completes; scaleBy and moveBy do nothing
     * while it is false.
     */
    private boolean mMatrixReady = false;
    /**
     * Scale at which the image just covers the border, and the lower bound for zooming.
     */
    private float mMinScale = 1f;
    private float mLastX;
    private float mLastY;
    /**
     * A change in this count resets the reference point in onTouchEvent, so adding or lifting a
     * finger does not make the image jump.
     */
    private int mLastPointerCount;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converted to pixels once: 20 dp at density 3.0 gives 60 px.
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                BORDER_HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());

        mImageView = new ImageView(context);
        // MATRIX scale type lets setImageMatrix alone decide where the image is drawn.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mShadowPaint.setColor(Color.argb(0x99, 0, 0, 0));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        setWillNotDraw(false);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mMatrixReady = false;
        // If the size is already known, onSizeChanged may never fire again, so the matrix is reset
        // now; otherwise the next layout triggers onSizeChanged, which resets it.
        if (getWidth() > 0 && getHeight() > 0) {
            resetMatrix();
        } else {
            requestLayout();
        }
    }

    /**
     * The image inside the border as a new square bitmap, one pixel per screen pixel of the
     * border; null before an image is set or the layout is measured.
     */
    public Bitmap clip() {
        updateBorderRect();
        int size = (int) mBorderRect.width();
        if (mBitmap == null || size <= 0) {
            return null;
        }
        // Covers a bitmap set before layout whose matrix has not been built yet.
        if (!mMatrixReady) {
            resetMatrix();
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts the border's top-left corner to the origin, then applies the on-screen matrix:
        // with the border at (60, 480) and 960 px wide, the result is 960×960 px showing exactly
        // the framed area.
        canvas.translate(-mBorderRect.left, -mBorderRect.top);
        canvas.concat(mMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap != null && w > 0 && h > 0) {
            resetMatrix();
        }
    }

    private void updateBorderRect() {
        // With a 1080×1920 view and 60 px padding, size is min(960, 1920) = 960 and the border
        // sits at left 60, top 480. The result is clamped to 0 when the view is too narrow.
        float size = Math.max(0, Math.min(getWidth() - 2 * mHorizontalPadding, getHeight()));
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mBorderRect.set(left, top, left + size, top + size);
    }

    /**
     * Scales the image so it just covers the border and centres it in the layout.
     */
    private void resetMatrix() {
        updateBorderRect();
        if (mBitmap == null || mBitmap.getWidth() <= 0 || mBitmap.getHeight() <= 0 || mBorderRect.width() <= 0) {
            return;
        }
        float size = mBorderRect.width();
        // The larger ratio makes both sides cover the border: for a 2000×1000 bitmap and a 960 px
        // border, max(0.48, 0.96) = 0.96 gives 1920×960, which fills the height and overflows the
        // width.
        mMinScale = Math.max(size / mBitmap.getWidth(), size / mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // The border is also centred in the view, so a centred image of at least the border's size
        // covers it.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mMinScale) / 2f,
                (getHeight() - mBitmap.getHeight() * mMinScale) / 2f);
        mMatrixReady = true;
        applyMatrix();
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Scaling is always uniform with no rotation, so the X scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        if (!mMatrixReady) {
            return;
        }
        float scale = currentScale();
        // With mMinScale 0.96, the scale stays between 0.96 and 3.84; f is the relative factor
        // that reaches that target from the current scale.
        float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_FACTOR, scale * factor));
        float f = target / scale;
        // Scaling about the gesture focus keeps the point under the fingers still.
        mMatrix.postScale(f, f, focusX, focusY);
        keepBorderCovered();
        applyMatrix();
    }

    private void moveBy(float dx, float dy) {
        if (!mMatrixReady) {
            return;
        }
        mMatrix.postTranslate(dx, dy);
        keepBorderCovered();
        applyMatrix();
    }

    /**
     * Moves the image back so that no part of the border shows past its edges.
     */
    private void keepBorderCovered() {
        mTmpRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(mTmpRect);
        float dx = 0;
        float dy = 0;
        // Since the scale never drops below mMinScale, the image is at least as wide as the
        // border, so at most one side per axis can leave a gap.
        if (mTmpRect.left > mBorderRect.left) {
            dx = mBorderRect.left - mTmpRect.left;
        } else if (mTmpRect.right < mBorderRect.right) {
            dx = mBorderRect.right - mTmpRect.right;
        }
        if (mTmpRect.top > mBorderRect.top) {
            dy = mBorderRect.top - mTmpRect.top;
        } else if (mTmpRect.bottom < mBorderRect.bottom) {
            dy = mBorderRect.bottom - mTmpRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        mImageView.setImageMatrix(mMatrix);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch for this layout, so the ImageView child never receives events.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so isInProgress reflects this event when it is
        // checked below.
        mScaleDetector.onTouchEvent(event);

        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        // Uses the centroid of all pointers: the finger position for one finger, the midpoint for
        // two.
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A finger going down or up moves the centre point; start measuring from the new one.
        if (pointerCount != mLastPointerCount || action == MotionEvent.ACTION_DOWN) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = pointerCount;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // During a pinch, movement is handled by scaling about the focus, so panning is
                // skipped to avoid moving the image twice.
                if (!mScaleDetector.isInProgress()) {
                    moveBy(x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the count makes the next gesture start from its own first point.
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the shade and the border lie over the image.
        super.dispatchDraw(canvas);
        updateBorderRect();
        int w = getWidth();
        int h = getHeight();
        // Dimmed area around the border: above, below, left and right of it.
        canvas.drawRect(0, 0, w, mBorderRect.top, mShadowPaint);
        canvas.drawRect(0, mBorderRect.bottom, w, h, mShadowPaint);
        canvas.drawRect(0, mBorderRect.top, mBorderRect.left, mBorderRect.bottom, mShadowPaint);
        canvas.drawRect(mBorderRect.right, mBorderRect.top, w, mBorderRect.bottom, mShadowPaint);
        // The stroke is drawn centred on the border's edges, on top of the shading.
        canvas.drawRect(mBorderRect, mBorderPaint);
    }
}
