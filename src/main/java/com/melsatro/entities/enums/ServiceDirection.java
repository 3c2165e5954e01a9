/*
 * String codes for the going ("0") and return ("1") directions.
 */
package com.melsatro.entities.enums;

public abstract class ServiceDirection {
    public static String GOING = "0";
    public static String RETURN = "1";
}
