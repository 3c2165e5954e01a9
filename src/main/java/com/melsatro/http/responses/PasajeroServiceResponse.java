/*
 * Callback receiving either the parsed response or the passenger that failed.
 */
package com.melsatro.http.responses;

import com.melsatro.entities.Pasajero;

public interface PasajeroServiceResponse {
    void onSuccess(PasajeroAgregarResponse response);

    void onError(Pasajero pasajero);
}
