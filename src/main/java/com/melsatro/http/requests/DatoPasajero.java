/*
 * Holds the passenger list. getPasajero returns the stored list itself, which stays null until
 * setPasajero runs.
 */
package com.melsatro.http.requests;

import java.util.ArrayList;

public class DatoPasajero {
    private ArrayList Pasajero;

    public ArrayList getPasajero() {
        return Pasajero;
    }

    public void setPasajero(ArrayList pasajero) {
        Pasajero = pasajero;
    }
}
