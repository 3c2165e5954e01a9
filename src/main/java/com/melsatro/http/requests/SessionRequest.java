/*
 * Abstract base that adds a user session id, null until set, to the credentials loaded by
 * BaseSessionData.
 */
package com.melsatro.http.requests;

import android.content.Context;

public abstract class SessionRequest extends BaseSessionData {
    private String UsuarioSessionId;

    public SessionRequest(Context context) {
        super(context);
    }

    public String getUsuarioSessionId() {
        return UsuarioSessionId;
    }

    public void setUsuarioSessionId(String usuarioSessionId) {
        UsuarioSessionId = usuarioSessionId;
    }
}
