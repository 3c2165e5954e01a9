/*
 * Holds a single Calidad string, settable but with no getter.
 */
package com.melsatro.http.requests;

public class CalidadItem {
    private String Calidad;

    public void setCalidad(String calidad) {
        Calidad = calidad;
    }
}
