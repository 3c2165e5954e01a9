/*
 * Adds an agency string, null until set, to the credentials inherited from BaseSessionData.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class ReglasActivasAgenciaRequest extends BaseSessionData {
    private String Agencia;

    public ReglasActivasAgenciaRequest(Context context) {
        super(context);
    }

    public void setAgencia(String agencia) {
        Agencia = agencia;
    }
}
