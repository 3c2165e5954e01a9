/*
 * Colors seat-map quality items on a gradient according to how their fare ranks within their
 * category. A static table holds a start and an end HSL color per category code. The constructor
 * can overwrite these from string resources, and because the table is static the change holds for
 * every later call. calculateColors groups items by code prefix, ranks each item's fare within its
 * group, and turns that rank into a background color and a contrasting text color on the item.
 */
package com.melsatro.utils;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

import com.melsatro.R;
import com.melsatro.entities.PlanoItemCalidad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QualityColorManager {

    // **** COLORS **** //
    private static HashMap<String, float[][]> COLORS = new HashMap<String, float[][]>() {
        {
            put("CO", new float[][]{{118,0.59f,0.71f},{232,0.51f,0.3f}});
            put("SC", new float[][]{{318,0.7f,0.73f},{303,0.69f,0.19f}});
            put("C", new float[][]{{51,0.7f,0.7f},{0,0.8f,0.33f}});
            put("SU", new float[][]{{118,0.59f,0.71f},{232,0.51f,0.3f}});
        }
    };


    public QualityColorManager(Context context) {
        String coFrom = context.getString(R.string.color_reference_co_from);
        String coTo = context.getString(R.string.color_reference_co_to);
        String scFrom = context.getString(R.string.color_reference_sc_from);
        String scTo = context.getString(R.string.color_reference_sc_to);
        String cFrom = context.getString(R.string.color_reference_c_from);
        String cTo = context.getString(R.string.color_reference_c_to);
        String suFrom = context.getString(R.string.color_reference_su_from);
        String suTo = context.getString(R.string.color_reference_su_to);

        addColorFromString("CO", coFrom, coTo);
        addColorFromString("SC", scFrom, scTo);
        addColorFromString("C", cFrom, cTo);
        addColorFromString("SU", suFrom, suTo);
    }

    /**
     * Each resource string must hold exactly three comma-separated numbers, "h,s,l". If either
     * string has a different count, the default stays. A non-numeric part throws
     * NumberFormatException from Float.parseFloat.
     */
    private void addColorFromString(String typeColor, String from, String to) {
        if (from != null && to != null) {

            String[] colorFrom = from.split(",");
            String[] colorTo = to.split(",");

            float[][] colorValues = null;

            if (colorFrom.length == 3 && colorTo.length == 3)
                colorValues = new float[][]{{Float.parseFloat(colorFrom[0]),Float.parseFloat(colorFrom[1]),Float.parseFloat(colorFrom[2])},
                        {Float.parseFloat(colorTo[0]),Float.parseFloat(colorTo[1]),Float.parseFloat(colorTo[2])}};

            if (colorValues != null) {
                COLORS.remove(typeColor);
                COLORS.put(typeColor, colorValues);
            }


        }
    }

    public static void calculateColors(List<PlanoItemCalidad> items) {

        HashMap<String, List<PlanoItemCalidad>> groups = new HashMap<>();

        for (int i = 0; i < items.size(); i++) {
            // The group key is the code up to the first underscore, so "SC_2" gives "SC". Any
            // prefix outside the four known codes goes to "generic", which getColor colors with
            // the CO gradient.
            String key = items.get(i).getCodigo().split("_")[0];
            switch(key){
                case "CO":
                case "SC":
                case "C":
                case "SU":

                    break;
                default:
                    key="generic";
                    break;
            }
            if (!groups.containsKey(key))
                groups.put(key, new ArrayList<PlanoItemCalidad>());

            groups.get(key).add(items.get(i));
        }

        for (Map.Entry e : groups.entrySet()) {

            //calc gradients
            List<PlanoItemCalidad> qualityReferences = (List<PlanoItemCalidad>) e.getValue();

            for (int i = 0; i < qualityReferences.size(); i++) {
                // A group with a single item gets offset 1, which is the end color.
                float offset = 1;
                if (qualityReferences.size() > 1) {
                    int count = 0;
                    for (int j = 0; j < qualityReferences.size(); j++) {
                        // Counts the items in the group whose fare is strictly lower. The fares
                        // are strings parsed as floats, so non-numeric text throws.
                        if (Float.parseFloat(qualityReferences.get(j).getTarifa()) < Float.parseFloat(qualityReferences.get(i).getTarifa())) ++count;
                    }
                    // Rank scaled to 0–1. For example, fares 100, 200, 200 and 300 give counts 0,
                    // 1, 1 and 3, and offsets 0, 1/3, 1/3 and 1. Tied fares therefore share a
                    // color.
                    offset = (float)count / (float)(qualityReferences.size() - 1);
                }

                int[] color = getColor((String)e.getKey(), offset);
                qualityReferences.get(i).set_bgColor(color[0]);
                qualityReferences.get(i).set_fgColor(color[1]);
            }
        }

    }

    /**
     * Interpolates each HSL component linearly. With the default CO values and offset 0.5: h = 118
     * + (232−118)·0.5 = 175, s = 0.55, l = 0.505. Hue is interpolated directly rather than around
     * the color wheel.
     */
    private static int[] getColor(String key, float offset) {
        float h, s, l;
        int fgColor;
        float[][] colors = COLORS.containsKey(key) ? COLORS.get(key) : COLORS.get("CO");
        h = colors[0][0] + (colors[1][0] - colors[0][0]) * offset;
        s = colors[0][1] + (colors[1][1] - colors[0][1]) * offset;
        l = colors[0][2] + (colors[1][2] - colors[0][2]) * offset;

        // Picks the text color from saturation times lightness. In the example, 0.55·0.505 ≈ 0.28
        // ≤ 0.4, so the text is translucent white; higher products get translucent black.
        fgColor = (s*l) <= 0.4 ? 0xA8FFFFFF : 0x8C000000;

        return new int[]{ColorUtils.HSLToColor(new float[]{h, s, l}), fgColor};
    }
}
