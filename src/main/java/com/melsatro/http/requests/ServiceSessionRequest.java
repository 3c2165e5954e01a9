/*
 * Session request that adds one service id, null until set, to the inherited session data.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class ServiceSessionRequest extends SessionRequest {
    private String IdServicio;

    public ServiceSessionRequest(Context context) {
        super(context);
    }

    public void setIdServicio(String idServicio) {
        IdServicio = idServicio;
    }
}
