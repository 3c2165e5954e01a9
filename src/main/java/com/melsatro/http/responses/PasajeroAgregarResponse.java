/*
 * Holds a response code and a list of ValidatedPasajero entries; the getter returns the stored
 * list itself, so changes a caller makes to it show here too.
 */
package com.melsatro.http.responses;

import com.melsatro.entities.ValidatedPasajero;

import java.util.List;

public class PasajeroAgregarResponse {
    private String code;

    private List<ValidatedPasajero> passengers;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ValidatedPasajero> getPassengers() {
        return passengers;
    }

    public void setPassengers(List<ValidatedPasajero> passengers) {
        this.passengers = passengers;
    }
}
