// Stand-in for the org.florescu.android.rangeseekbar library (not served by any registry in the
// form this app calls): only the members this app calls.
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range of float values between the absolute minimum and
 * maximum (layout attributes absoluteMinValue and absoluteMaxValue, 0 and 100 when absent). Both
 * selected values are drawn above their thumbs; a drag is reported to the listener when the
 * finger lifts. Dragged values are whole numbers.
 */
public class RangeSeekBar extends View {

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    private final float barHeight;
    private final float textSize;
    private final int activeColor = 0xFF3F9D4B;
    private float absoluteMinValue = 0f;
    private float absoluteMaxValue = 100f;
    private float selectedMinValue;
    private float selectedMaxValue;
    private int pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<Float> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        barHeight = 2 * density;
        textSize = 14 * density;
        // Only absoluteMinValue and absoluteMaxValue are read here, matched by attribute name in
        // any namespace and not through a styled-attribute lookup. Any other layout attribute the
        // library defines has no effect in this stub. A value that does not parse as a float
        // leaves the default of 0 or 100.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                String value = attrs.getAttributeValue(i);
                if ("absoluteMinValue".equals(name)) {
                    absoluteMinValue = parse(value, absoluteMinValue);
                } else if ("absoluteMaxValue".equals(name)) {
                    absoluteMaxValue = parse(value, absoluteMaxValue);
                }
            }
        }
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        setFocusable(true);
    }

    private static float parse(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public Float getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public Float getSelectedMinValue() {
        return selectedMinValue;
    }

    public Float getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /**
     * Kept between the absolute minimum and the selected maximum.
     */
    public void setSelectedMinValue(Float value) {
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
        invalidate();
    }

    /**
     * Kept between the selected minimum and the absolute maximum.
     */
    public void setSelectedMaxValue(Float value) {
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
        invalidate();
    }

    /**
     * True while the selection is the whole range, that is nothing has been narrowed.
     */
    public boolean isSelectedDefaultValue() {
        return selectedMinValue == absoluteMinValue && selectedMaxValue == absoluteMaxValue;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<Float> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(200 * density);
        }
        int height = Math.round(textSize + 4 * density + thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbCenterY() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    private float valueToX(float value) {
        float range = absoluteMaxValue - absoluteMinValue;
        float ratio = range == 0 ? 0 : (value - absoluteMinValue) / range;
        return barLeft() + ratio * (barRight() - barLeft());
    }

    private float xToValue(float x) {
        float width = barRight() - barLeft();
        float ratio = width <= 0 ? 0 : (x - barLeft()) / width;
        ratio = Math.max(0f, Math.min(1f, ratio));
        return Math.round(absoluteMinValue + ratio * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = thumbCenterY();
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(barLeft(), cy - barHeight / 2, barRight(), cy + barHeight / 2, paint);
        paint.setColor(activeColor);
        canvas.drawRect(minX, cy - barHeight / 2, maxX, cy + barHeight / 2, paint);

        for (float x : new float[] {minX, maxX}) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, cy, thumbRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(activeColor);
            canvas.drawCircle(x, cy, thumbRadius, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = cy - thumbRadius - 4 * density;
        canvas.drawText(format(selectedMinValue), minX, textY, paint);
        canvas.drawText(format(selectedMaxValue), maxX, textY, paint);
    }

    private static String format(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.valueOf(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(x);
                if (pressedThumb == THUMB_NONE) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != THUMB_NONE) {
                    moveThumb(x);
                    pressedThumb = THUMB_NONE;
                    setPressed(false);
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = THUMB_NONE;
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    private int nearestThumb(float x) {
        float toMin = Math.abs(x - valueToX(selectedMinValue));
        float toMax = Math.abs(x - valueToX(selectedMaxValue));
        float reach = thumbRadius * 2;
        if (toMin > reach && toMax > reach) {
            return THUMB_NONE;
        }
        // On top of each other, the thumb that can still move towards the touch is taken.
        if (toMin == toMax) {
            return x < valueToX(selectedMinValue) ? THUMB_MIN : THUMB_MAX;
        }
        return toMin < toMax ? THUMB_MIN : THUMB_MAX;
    }

    private void moveThumb(float x) {
        float value = xToValue(x);
        if (pressedThumb == THUMB_MIN) {
            setSelectedMinValue(value);
        } else if (pressedThumb == THUMB_MAX) {
            setSelectedMaxValue(value);
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, T minValue, T maxValue);
    }
}
