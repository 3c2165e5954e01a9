/*
 * Request data holding an identifier and a user session id, added to the session data
 * BaseSessionData builds from a Context; fields have setters only.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class VoucherDevolverPorIdRequest extends BaseSessionData {
    private String Identificador;
    private String UsuarioSessionId;

    public VoucherDevolverPorIdRequest(Context context) {
        super(context);
    }

    public void setIdentificador(String identificador) {
        Identificador = identificador;
    }


    public void setUsuarioSessionId(String usuarioSessionId) {
        UsuarioSessionId = usuarioSessionId;
    }
}
