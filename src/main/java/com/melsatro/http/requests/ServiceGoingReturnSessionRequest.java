/*
 * Session request naming an outbound and a return service id.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class ServiceGoingReturnSessionRequest extends SessionRequest {

    private String IdServicioIda;
    private String IdServicioVta;

    public ServiceGoingReturnSessionRequest(Context context) {
        super(context);
        // The return id defaults to "0", so a caller may set only the outbound id. The outbound id
        // stays null until it is set.
        this.IdServicioVta = "0";
    }

    public String getIdServicioIda() {
        return IdServicioIda;
    }

    public void setIdServicioIda(String idServicioIda) {
        IdServicioIda = idServicioIda;
    }

    public String getIdServicioVta() {
        return IdServicioVta;
    }

    public void setIdServicioVta(String idServicioVta) {
        IdServicioVta = idServicioVta;
    }
}
