package com.melsatro.http.responses;

import java.util.List;

/**
 * The passenger list is a raw List, so its element type is not checked when it is read.
 */
public class PasajeroAgregarResponse {
    private String code;

    private List passengers;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List getPassengers() {
        return passengers;
    }

    public void setPassengers(List passengers) {
        this.passengers = passengers;
    }
}
