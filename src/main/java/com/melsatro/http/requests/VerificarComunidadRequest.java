/*
 * Request holding a session id, a community id and a member list on top of the inherited
 * credentials.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class VerificarComunidadRequest extends BaseSessionData {
    private String UsuarioSessionId;
    private Integer IdComunidad;
    private DatosMiembros DatosMiembros;

    public VerificarComunidadRequest(Context context) {
        super(context);
        // Starts with an empty member list, so the list is non-null unless setDatosMiembros later
        // receives null.
        this.setDatosMiembros(new DatosMiembros());
    }

    public void setUsuarioSessionId(String usuarioSessionId) {
        this.UsuarioSessionId = usuarioSessionId;
    }

    public void setIdComunidad(Integer idComunidad) {
        this.IdComunidad = idComunidad;
    }

    public void setDatosMiembros(DatosMiembros datosMiembros) {
        this.DatosMiembros = datosMiembros;
    }
}
