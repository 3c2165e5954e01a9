/*
 * Holds a single Regla string, settable but with no getter.
 */
package com.melsatro.http.requests;

public class ReglasItem {
    private String Regla;

    public void setRegla(String regla) {
        this.Regla = regla;
    }
}
