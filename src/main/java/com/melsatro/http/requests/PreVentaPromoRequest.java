/*
 * Outbound/return session request that also carries a reduced passenger list and a promo code,
 * both fixed at construction.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class PreVentaPromoRequest extends ServiceGoingReturnSessionRequest {

    private ReducedDatoPasajero PasajerosDatos;
    private String CodigoPromo;

    public PreVentaPromoRequest(Context context, ReducedDatoPasajero pasajerosDatos, String codigoPromo) {
        super(context);
        CodigoPromo = codigoPromo;
        PasajerosDatos = pasajerosDatos;
    }
}
