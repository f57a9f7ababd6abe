/*
 * FrameLayout that forces its own size to a fixed aspect ratio. It takes one side from the
 * parent's measure spec, derives the other from the ratio, and then measures its children at that
 * exact size. The orientation and the ratio come from XML attributes or from setAspectRatio.
 */
package app.bellatro.cn.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.bellatro.cn.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    /**
     * Values expected in the orientation attribute: 0 keeps the given width, 1 keeps the given
     * height.
     */
    private static final int FIX_WIDTH = 0;
    private static final int FIX_HEIGHT = 1;
    
    private static final float DEFAULT_ASPECT_RATIO = 1.0f;

    private int mOrientation = FIX_WIDTH;

    private float mAspectRatio = DEFAULT_ASPECT_RATIO;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatio);
        // Attributes are read by index 0 and 1, which must match the orientation and ratio entries
        // of the FixedAspectRatio styleable.
        mOrientation = a.getInt(0, FIX_WIDTH);
        mAspectRatio = a.getFloat(1, DEFAULT_ASPECT_RATIO);
        a.recycle();
        // don't need to draw

        setWillNotDraw(true);
    }

    public FixedAspectRatioFrameLayout(Context context) {
        // With null attributes the defaults apply: keep the width, ratio 1, which gives a square.
        this(context, null);
    }

    public void setAspectRatio(float aspectRatio) {
        // The new ratio is applied on the next measure pass.
        mAspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or below skips the override, and the view measures as a plain
        // FrameLayout.
        if (mAspectRatio > 0) {
            float specW = 0;
            float specH = 0;

            switch (mOrientation) {
                case FIX_WIDTH:
                    specW = MeasureSpec.getSize(widthMeasureSpec);
                    // The ratio is width divided by height: a width of 300 with ratio 1.5 gives a
                    // height of 200.
                    specH = specW / mAspectRatio;
                    break;

                case FIX_HEIGHT:
                    specH = MeasureSpec.getSize(heightMeasureSpec);
                    // A height of 200 with ratio 1.5 gives a width of 300.
                    specW = specH * mAspectRatio;
                    break;
            }

            // Both sides become EXACTLY, whatever mode the parent gave. The float is truncated, so
            // 100 / 3 = 33.33 becomes 33. An orientation other than 0 or 1 leaves both sides at 0.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) specW, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) specH, MeasureSpec.EXACTLY);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
