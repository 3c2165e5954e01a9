/*
 * Describes one member by document type and number, card number, email, dni, sexo, edad and
 * equipo. This class only sets these fields and never reads them.
 */
package com.melsatro.http.requests;

public class Miembro {
    private String equipo;
    private String NroDocumento;
    private String TipoDoc;
    private String NroTarjeta;
    private String eMail;
    private String dni;
    private String sexo;
    /**
     * Edad is kept as a String, so no numeric range is checked here.
     */
    private String edad;

    public void setTipoDoc(String tipoDoc) {
        TipoDoc = tipoDoc;
    }

    public void setNroTarjeta(String nroTarjeta) {
        NroTarjeta = nroTarjeta;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public void setEdad(String edad) {
        this.edad = edad;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    public void setNroDocumento(String nroDocumento) {
        NroDocumento = nroDocumento;
    }
}
