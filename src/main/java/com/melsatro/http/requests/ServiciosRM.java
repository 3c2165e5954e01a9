/*
 * Wraps one untyped list of Servicios, set as a whole, with no getter.
 */
package com.melsatro.http.requests;

import java.util.List;

public class ServiciosRM {
    private List Servicios;

    public void setServicios(List servicios) {
        Servicios = servicios;
    }

}
