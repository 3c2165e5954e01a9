/*
 * Fare request for outbound and return services that copies each passenger's document type, number
 * and Frecuente into a reduced list.
 */
package com.melsatro.http.requests;

import android.content.Context;

import com.melsatro.entities.Pasajero;

import java.util.ArrayList;

public class TarifasCalcularPorIdRequest extends ServiceGoingReturnSessionRequest {

    private String IdFormaDePago;
    private String CuponCode;
    private ReducedDatoPasajero PasajerosDatos;

    public TarifasCalcularPorIdRequest(Context context, ArrayList pasajeros) {
        super(context);
        // The payment method is fixed at "620" and has no setter. The coupon starts empty, and
        // only setCuponCode changes it.
        this.IdFormaDePago = "620";
        this.CuponCode = "";
        this.PasajerosDatos = new ReducedDatoPasajero();

        // Elements must be Pasajero, and seats stay null in each reduced entry.
        for (Pasajero pasajero : (ArrayList<Pasajero>) pasajeros) {
            ReducedPasajeroInfo reducedPasajeroInfo = new ReducedPasajeroInfo(String.valueOf(pasajero.getTipoDNI()), pasajero.getDni(), pasajero.getFrecuente());
            this.PasajerosDatos.getPasajero().add(reducedPasajeroInfo);
        }
    }

    public ReducedDatoPasajero getPasajerosDatos() {
        return PasajerosDatos;
    }

    public void setCuponCode(String cuponCode) {
        CuponCode = cuponCode;
    }
}
