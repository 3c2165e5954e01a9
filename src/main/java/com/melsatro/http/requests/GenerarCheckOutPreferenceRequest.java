/*
 * Collects the data for a checkout preference: outbound and return service ids, email and phone,
 * session and device ids, and the same four credentials that BaseSessionData loads automatically.
 * Here the caller must set each of them one by one, because the class has only setters.
 */
package com.melsatro.http.requests;

public class GenerarCheckOutPreferenceRequest {
    /**
     * Both service ids are primitive longs, so an unset one goes out as 0 rather than null.
     */
    private long IdServicioIda;
    private long IdServicioVta;
    private String EmailAddress;
    private String UsuarioSessionId;
    private String IdCelular;
    private String IdAgencia;
    private String IdUsuario;
    private String Password;
    private String CodigoSeguridad;
    private String Telefono;

    public void setIdServicioIda(long idServicioIda) {
        IdServicioIda = idServicioIda;
    }

    public void setIdServicioVta(long idServicioVta) {
        IdServicioVta = idServicioVta;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public void setUsuarioSessionId(String usuarioSessionId) {
        UsuarioSessionId = usuarioSessionId;
    }

    public void setIdCelular(String idCelular) {
        IdCelular = idCelular;
    }

    public void setIdAgencia(String idAgencia) {
        IdAgencia = idAgencia;
    }

    public void setIdUsuario(String idUsuario) {
        IdUsuario = idUsuario;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setCodigoSeguridad(String codigoSeguridad) {
        CodigoSeguridad = codigoSeguridad;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }
}
