/*
 * A LinearLayout that, after normal measuring, sets LinearLayout params on itself:
 * content-wrapping height, horizontally centered, and a width equal to the measure-spec width
 * rounded down to a multiple of 7.
 */
package com.melsatro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class CalendarLinearLayout extends LinearLayout {
    public CalendarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a 500 px spec gives 500/7 = 71, times 7 = 497 px, leaving 3 px unused.
        int width = MeasureSpec.getSize(widthMeasureSpec) / 7 * 7;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // Centering splits the leftover pixels from the rounding between both sides.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);
    }
}
