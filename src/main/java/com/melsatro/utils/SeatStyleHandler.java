/*
 * Styles seat buttons for the three seat states: free, selected and unavailable. Each call gives
 * the button a fresh rounded GradientDrawable, sets whether it is enabled and its colors, and
 * labels it with the seat's item text.
 */
package com.melsatro.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.melsatro.R;
import com.melsatro.entities.PlanoItem;

public abstract class SeatStyleHandler {

    /**
     * Uses the background and text colors held by the seat's calidad, so those colors must already
     * have been set, as QualityColorManager.calculateColors does, before this is called.
     */
    public static void setSeatEmpty(Button item, PlanoItem planoItem) {
        GradientDrawable shape = new GradientDrawable();
        // A new drawable per call keeps buttons from sharing one mutable background. The radius is
        // in pixels.
        shape.setCornerRadius(15);

        item.setEnabled(true);
		item.setTextColor(planoItem.getCalidad().get_fgColor());
		shape.setColor(planoItem.getCalidad().get_bgColor());

		item.setText(planoItem.getItem());
		item.setBackground(shape);
    }

    /**
     * Uses fixed selected-state colors from resources instead of the quality gradient, and keeps
     * the button clickable.
     */
    public static void setSeatSelected(Context context, Button button, PlanoItem planoItem) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(15);

        button.setEnabled(true);
        button.setTextColor(ContextCompat.getColor(context, R.color.seatSelectedReferenceText));
        shape.setColor(ContextCompat.getColor(context, R.color.seatSelectedReferenceBg));

        button.setText(planoItem.getItem());
        button.setBackground(shape);
    }

    /**
     * Disables the button so it cannot be tapped, with a light grey background and the same
     * translucent black text used for light quality colors.
     */
    public static void setSeatUnavailable(Button item, PlanoItem planoItem) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(15);

        item.setEnabled(false);
        shape.setColor(Color.parseColor("#EFEFEF"));
        item.setTextColor(0x8C000000);

        item.setText(planoItem.getItem());
        item.setBackground(shape);
    }

}
