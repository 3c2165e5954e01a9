/*
 * String codes for the going ("I") and return ("V") trips.
 */
package com.melsatro.entities.enums;

public abstract class TiposIV {
    public static String GOING = "I";
    public static String RETURN = "V";
}
