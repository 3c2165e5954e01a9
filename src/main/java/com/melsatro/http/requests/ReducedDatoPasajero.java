/*
 * Holds a passenger list that is created empty. Callers fill it through the same list that the
 * getter returns.
 */
package com.melsatro.http.requests;

import java.util.ArrayList;

public class ReducedDatoPasajero {
    private ArrayList Pasajero;

    public ReducedDatoPasajero() {
        Pasajero = new ArrayList();
    }

    public ArrayList<ReducedPasajeroInfo> getPasajero() {
        return Pasajero;
    }
}
