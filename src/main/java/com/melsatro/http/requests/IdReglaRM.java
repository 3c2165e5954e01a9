/*
 * Wraps one untyped list of Reglas, set as a whole, with no getter.
 */
package com.melsatro.http.requests;

import java.util.List;

public class IdReglaRM {
    private List Reglas;

    public void setReglas(List reglas) {
        Reglas = reglas;
    }
}
