/*
 * Adds service and session ids, both null until set, to the inherited credentials. It declares its
 * own session id instead of extending SessionRequest.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class ServicioInfoTraerPorIdRequest extends BaseSessionData {
    private String IdServicio;
    private String UsuarioSessionId;

    public ServicioInfoTraerPorIdRequest(Context context) {
        super(context);
    }

    public void setIdServicio(String idServicio) {
        IdServicio = idServicio;
    }

    public void setUsuarioSessionId(String usuarioSessionId) {
        UsuarioSessionId = usuarioSessionId;
    }

}
