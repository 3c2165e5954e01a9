/*
 * Adds a phone id, left null until set, to the credentials inherited from BaseSessionData.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class MisViajesRequest extends BaseSessionData {
    private String IdCelular;

    public MisViajesRequest(Context context) {
        super(context);
    }

    public void setIdCelular(String idCelular) {
        IdCelular = idCelular;
    }
}
