/*
 * A LinearLayout that, after normal measuring, swaps its layout params for FrameLayout params:
 * content-wrapping height and a width equal to the measure-spec width rounded down to a whole
 * multiple of 7.
 */
package com.melsatro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CalendarFrameLayout extends LinearLayout {
    public CalendarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        super.onMeasure(widthMeasureSpec,heightMeasureSpec);


        // Set a width that is an exact multiple of the 7 week days
        int width = MeasureSpec.getSize(widthMeasureSpec)/7*7;
        // Integer division drops the remainder, so a spec width of 1000 px becomes 1000/7 = 142,
        // times 7 = 994 px.
        setLayoutParams(new FrameLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT));
    }
}
