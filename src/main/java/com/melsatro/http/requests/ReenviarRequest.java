/*
 * Adds an identifier, null until set, to the credentials inherited from BaseSessionData.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class ReenviarRequest extends BaseSessionData {
    private String Identificador;

    public ReenviarRequest(Context context) {
        super(context);
    }

    public void setIdentificador(String identificador) {
        Identificador = identificador;
    }
}
