/*
 * String helpers for removing accents and checking for null or empty text.
 */
package com.melsatro.utils;

public abstract class TextUtils {

    /**
     * Replaces characters by position, so each character in from maps to the character at the same
     * index in to. For example, "Ñandú" gives "Ñandu" when toLower is true but "Nandu" when it is
     * false. A null src throws a NullPointerException.
     */
    public static String removeAccents(String src, boolean toLower) {
        String from, to;
        if (toLower){
            from = "áàäéèëíìïóòöúùüñç";
            to = "aaaeeeiiiooouuunc";
        } else {
            from = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
            to = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC";
        }

        String output = src;

        for (int i = 0; i < from.length(); i++) {
            output = output.replace(from.charAt(i), to.charAt(i));
        }

        return output;
    }

    /**
     * Only null and "" count as empty; whitespace-only text returns false.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.equals("");
    }
}
