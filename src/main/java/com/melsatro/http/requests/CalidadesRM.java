/*
 * Wraps one untyped list of Calidades, set as a whole, with no getter.
 */
package com.melsatro.http.requests;

import java.util.List;

public class CalidadesRM {
    private List Calidades;

    public void setCalidades(List calidades) {
        Calidades = calidades;
    }
}
