/*
 * Request data carrying an external reference and a user session id on top of the session data
 * BaseSessionData builds from the given Context; both fields are only written here.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class VerificarVentaMercadoPagoRequest extends BaseSessionData{
    private String external_reference;

    private String UsuarioSessionId;

    public VerificarVentaMercadoPagoRequest(Context context) {
        super(context);
    }

    public void setExternalReference(String external_reference) {
        this.external_reference = external_reference;
    }

    public void setUsuarioSessionId(String usuarioSessionId) {
        this.UsuarioSessionId = usuarioSessionId;
    }
}
