/*
 * A range slider that draws a grey track, a coloured span between two round thumbs and the thumbs
 * themselves, and turns touches into whole-number values. A touch goes from onTouchEvent, which
 * picks a thumb with nearestThumb on ACTION_DOWN, to moveThumb. moveThumb turns the x position
 * into a value with screenToValue, clamps it against the other thumb, redraws and reports. onDraw
 * maps the stored values back to pixels with valueToScreen. The touch handler and the drawing
 * share selectedMin, selectedMax and pressedThumb, and the code keeps absoluteMin <= selectedMin
 * <= selectedMax <= absoluteMax.
 */
package com.melsatro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with two thumbs that select a whole-number range between an absolute minimum and
 * maximum. Dragging a thumb reports the new range through OnRangeSeekBarChangeListener; the
 * setters do not report. A maximum below the minimum is taken as the minimum, so the bar then
 * holds a single value.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Called while the user drags a thumb, each time the selected range changes. */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, int minValue, int maxValue);
    }

    /**
     * Codes held in pressedThumb: NO_THUMB outside a drag, otherwise the thumb being dragged.
     */
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final int absoluteMin;
    private final int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    /**
     * Set on ACTION_DOWN and reset on ACTION_UP or ACTION_CANCEL; drawThumb uses it to draw the
     * dragged thumb in the darker blue.
     */
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final int defaultHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        absoluteMin = absoluteMinValue.intValue();
        absoluteMax = Math.max(absoluteMin, absoluteMaxValue.intValue());
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        // Sizes are given in dp and turned into pixels; at density 3 the thumb radius is 36 px,
        // the line is 12 px thick and the default height is 144 px.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        defaultHeight = (int) (48 * density);
        setFocusable(true);
    }

    /** Clamped to the absolute minimum and the selected maximum. */
    public void setSelectedMinValue(T value) {
        selectedMin = clamp(value.intValue(), absoluteMin, selectedMax);
        invalidate();
    }

    /** Clamped to the selected minimum and the absolute maximum. */
    public void setSelectedMaxValue(T value) {
        selectedMax = clamp(value.intValue(), selectedMin, absoluteMax);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width falls back to 200 dp. Under EXACTLY and AT_MOST the full size of
        // the spec is taken, while the height goes through resolveSize, which keeps the 48 dp
        // default under AT_MOST when it fits.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The track is inset by one thumb radius on each side, so a thumb at either end is drawn
        // whole inside the padding.
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, paint);

        float minX = valueToScreen(selectedMin);
        float maxX = valueToScreen(selectedMax);
        // The selected span uses the same blue as an unpressed thumb.
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, centerY, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.rgb(0x15, 0x65, 0xC0) : Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it takes no touch sequence at all.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch grabs a thumb, even one far from both, and moveThumb then jumps that
                // thumb straight to the finger.
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a thumb is
                    // dragged; the request is lifted again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP applies the last position; a cancelled gesture leaves the values
                // where the last move put them.
                if (pressedThumb != NO_THUMB && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveThumb(event.getX());
                }
                pressedThumb = NO_THUMB;
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Redraws even when no value changed, so the thumb loses its pressed colour.
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The thumb closer to x. When both thumbs sit on the same spot, a touch to the right takes the
     * maximum thumb and a touch to the left the minimum one.
     */
    private int nearestThumb(float x) {
        float minX = valueToScreen(selectedMin);
        float maxX = valueToScreen(selectedMax);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        // A tie happens when both thumbs share a spot, or when x is exactly halfway between them.
        // With thumbs at 100 and 300 and x at 200, x is not greater than maxX, so the minimum
        // thumb is taken.
        if (toMin == toMax) {
            return x > maxX ? MAX_THUMB : MIN_THUMB;
        }
        return toMin < toMax ? MIN_THUMB : MAX_THUMB;
    }

    /** Moves the pressed thumb to x without passing the other one; reports when a value changed. */
    private void moveThumb(float x) {
        int value = screenToValue(x);
        int oldMin = selectedMin;
        int oldMax = selectedMax;
        if (pressedThumb == MIN_THUMB) {
            // Clamping against the other thumb's current value stops the thumbs from crossing;
            // dragging past it leaves both thumbs on the same value.
            selectedMin = clamp(value, absoluteMin, selectedMax);
        } else if (pressedThumb == MAX_THUMB) {
            selectedMax = clamp(value, selectedMin, absoluteMax);
        }
        // The listener fires only on a real change, so moves that stay within the same whole value
        // send no report.
        if (oldMin != selectedMin || oldMax != selectedMax) {
            invalidate();
            if (listener != null) {
                listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
            }
        }
    }

    private float valueToScreen(int value) {
        float left = getPaddingLeft() + thumbRadius;
        // Usable track width: the view width minus both paddings and one thumb diameter.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // With a zero range, or before layout gives a positive width, every value sits at the left
        // end, which also avoids dividing by zero.
        if (absoluteMax == absoluteMin || width <= 0) {
            return left;
        }
        // The value-to-pixel mapping is worked in double, so a range wider than int does not
        // overflow. Example: with min 0, max 100, left 40 and width 1000, value 25 maps to 40 +
        // 0.25 * 1000 = 290.
        return left + (float) (((double) value - absoluteMin) / ((double) absoluteMax - absoluteMin) * width);
    }

    private int screenToValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        if (absoluteMax == absoluteMin || width <= 0) {
            return absoluteMin;
        }
        // The fraction is clamped to 0..1, so a touch beyond either end snaps to the absolute
        // limit. Example: x = 290 with left 40 and width 1000 gives 0.25, which rounds to 25 for a
        // 0..100 range.
        double fraction = Math.min(1d, Math.max(0d, (x - left) / width));
        return (int) Math.round(absoluteMin + fraction * ((double) absoluteMax - absoluteMin));
    }

    /**
     * When low exceeds high the result is low; the callers pass bounds that keep low <= high.
     */
    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}
