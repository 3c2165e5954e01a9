/*
 * Turns a passenger list into a session request whose DatoPasajero holds one PasajeroInfo per
 * passenger, in input order.
 */
package com.melsatro.http.requests;

import android.content.Context;

import com.melsatro.entities.Pasajero;

import java.util.ArrayList;

public class PasajeroAgregarRequest extends SessionRequest {
    private DatoPasajero DatosPasajeros;

    public PasajeroAgregarRequest(Context context, ArrayList pasajeros) {
        super(context);

        DatosPasajeros = new DatoPasajero();
        DatosPasajeros.setPasajero(new ArrayList());

        // Every element must be a Pasajero or the cast throws. A null list throws here.
        for (int i = 0; i < pasajeros.size(); i++) {
            PasajeroInfo pasajeroInfo = new PasajeroInfo((Pasajero) pasajeros.get(i));
            DatosPasajeros.getPasajero().add(pasajeroInfo);
        }
    }
}
