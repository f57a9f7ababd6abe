package app.bellatro.cn.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.bellatro.cn.R;

/**
 * A FrameLayout for a banner: it takes the width it is given and sets its height from it, keeping
 * width / height at the aspectRatio attribute (FixedAspectRatio styleable). Without the attribute
 * the banner ratio 64:18 is used, so 1080 px wide gives 303 px tall.
 */
public class BannerFrameLayoutFitWidth extends FrameLayout {

    private static final float DEFAULT_ASPECT_RATIO = 64f / 18f;

    private float mAspectRatio = DEFAULT_ASPECT_RATIO;

    public BannerFrameLayoutFitWidth(Context context) {
        super(context);
    }

    public BannerFrameLayoutFitWidth(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerFrameLayoutFitWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatio, defStyle, 0);
            mAspectRatio = a.getFloat(R.styleable.FixedAspectRatio_aspectRatio, DEFAULT_ASPECT_RATIO);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A ratio of zero or less, no width to go by, or no visible child (the banner hidden)
        // leaves the normal measuring.
        if (mAspectRatio > 0 && width > 0 && hasVisibleChild()) {
            int height = (int) (width / mAspectRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean hasVisibleChild() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                return true;
            }
        }
        return false;
    }
}
