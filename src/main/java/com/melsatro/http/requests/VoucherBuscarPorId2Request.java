/*
 * Request data carrying an identifier and a user session id on top of the BaseSessionData built
 * from a Context; both fields are write-only here.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class VoucherBuscarPorId2Request extends BaseSessionData{
    private String Identificador;
    private String UsuarioSessionId;

    public VoucherBuscarPorId2Request(Context context) {
        super(context);
    }

    public void setIdentificador(String identificador) {
        Identificador = identificador;
    }

    public void setUsuarioSessionId(String usuarioSessionId) {
        UsuarioSessionId = usuarioSessionId;
    }
}
