/*
 * Describes a service search on top of the inherited credentials: direction, trip type, an
 * optional outbound service id, origin, destination and date, a session id, two flag strings and
 * four filter objects. Each field has its own setter and none is read back here, so anything left
 * unset stays null.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class ServiciosTraerAppRequest extends BaseSessionData {
    private String Sentido;
    private String TipoViaje;
    private String IdServicioIda;

    private String IdOrigen;
    private String IdDestino;
    /**
     * FechaViaje is a plain String, so its date format is not checked here.
     */
    private String FechaViaje;
    private String UsuarioSessionId;

    private String Seleccionables;
    private String Libres;
    /**
     * Each filter object wraps one list and is passed as a whole. A filter that is never set stays
     * null.
     */
    private EmpresasRM EmpresasRM;
    private ServiciosRM ServiciosRM;
    private CalidadesRM CalidadesRM;
    private IdReglaRM IdReglaRM;

    public ServiciosTraerAppRequest(Context context) {
        super(context);
    }

    public void setSentido(String sentido) {
        Sentido = sentido;
    }

    public void setTipoViaje(String tipoViaje) {
        TipoViaje = tipoViaje;
    }

    public void setIdServicioIda(String idServicioIda) {
        IdServicioIda = idServicioIda;
    }

    public void setIdOrigen(String idOrigen) {
        IdOrigen = idOrigen;
    }

    public void setIdDestino(String idDestino) {
        IdDestino = idDestino;
    }

    public void setFechaViaje(String fechaViaje) {
        FechaViaje = fechaViaje;
    }

    public void setUsuarioSessionId(String usuarioSessionId) {
        UsuarioSessionId = usuarioSessionId;
    }

    public void setSeleccionables(String seleccionables) {
        Seleccionables = seleccionables;
    }

    public void setLibres(String libres) {
        Libres = libres;
    }

    public void setEmpresasRM(EmpresasRM empresasRM) {
        EmpresasRM = empresasRM;
    }

    public void setServiciosRM(ServiciosRM serviciosRM) {
        ServiciosRM = serviciosRM;
    }

    public void setCalidadesRM(CalidadesRM calidadesRM) {
        CalidadesRM = calidadesRM;
    }

    public void setIdReglaRM(IdReglaRM idReglaRM) {
        IdReglaRM = idReglaRM;
    }

}
