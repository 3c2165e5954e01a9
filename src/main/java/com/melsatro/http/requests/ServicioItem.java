/*
 * Holds a single Servicio string, settable but with no getter.
 */
package com.melsatro.http.requests;

public class ServicioItem {
    private String Servicio;

    public void setServicio(String servicio) {
        Servicio = servicio;
    }

}
