/*
 * Flattens one Pasajero entity into an all-String passenger record, and the constructor does all
 * of this work. Numeric ids become text, and optional numeric ids at or below zero become "0".
 * Missing text becomes "" or "0". The address, phone and occupation fields get fixed blanks
 * instead of values from the entity. The setters are public, so a caller may overwrite any field
 * after construction.
 */
package com.melsatro.http.requests;

import com.melsatro.entities.Pasajero;

public class PasajeroInfo {
    private String IdOcupacion;
    private String Id;
    private String IdTipoDocumento;
    private String Apellido;
    private String Nombre;
    private String FechaNacimiento;
    private String ProvinciaEstado;
    private String Localidad;
    private String Domicilio;
    private String Telefono;
    private String IdSexo;
    private String IdEstadoCivil;
    private String IdPaisNacionalidad;

    private String Email;
    private String IdTributaria;
    private String CodTributaria;
    private String NroTributaria;

    private String IdTipoIva;
    private String RazonSocial;
    private String Frecuente;
    private String NroDocumento;
    private String IdPaisResidencia;

    public PasajeroInfo(Pasajero pasajero) {
        // Unlike the optional ids further down, these three are converted with String.valueOf and
        // have no greater-than-zero check.
        this.setId(String.valueOf(pasajero.getId()));
        this.setIdTipoDocumento(String.valueOf(pasajero.getTipoDNI()));
        this.setNroDocumento(pasajero.getDni());
        this.setApellido(pasajero.getApellido());
        this.setNombre(pasajero.getNombre());
        this.setFechaNacimiento(pasajero.getFechaNacimiento());
        this.setIdSexo(String.valueOf(pasajero.getIdSexo()));
        // Occupation is always "0", and the entity is not consulted for it.
        this.setIdOcupacion("0");

        this.setEmail(pasajero.getEmail());
        // Each optional numeric id keeps its value only when it is greater than zero. For example,
        // 7 becomes "7", while 0 and -1 both become "0".
        this.setIdTributaria(pasajero.getIdTributaria() > 0 ? String.valueOf(pasajero.getIdTributaria()) : "0");
        // CodTributaria is always "0", whatever the entity holds.
        this.setCodTributaria("0");
        // A tax number that is null or empty is sent as "0". Any other text, even whitespace,
        // passes through unchanged.
        this.setNroTributaria(pasajero.getNroTributaria() != null && !pasajero.getNroTributaria().equals("") ? pasajero.getNroTributaria() : "0");

        this.setIdEstadoCivil(pasajero.getIdEstadoCivil() > 0 ? String.valueOf(pasajero.getIdEstadoCivil()) : "0");
        this.setIdPaisNacionalidad(pasajero.getIdNacionalidad() > 0 ? String.valueOf(pasajero.getIdNacionalidad()) : "0");
        this.setIdPaisResidencia(pasajero.getIdPaisResidencia() > 0 ? String.valueOf(pasajero.getIdPaisResidencia()) : "0");
        this.setIdTipoIva(pasajero.getIdTipoIva() > 0 ? String.valueOf(pasajero.getIdTipoIva()) : "0");

        // This second assignment decides the final Email: the entity's address, or "" when that
        // address is null. It replaces the raw value set above.
        this.setEmail(pasajero.getEmail() != null ? pasajero.getEmail() : "");
        this.setFrecuente(pasajero.getFrecuente() == null ? "" : pasajero.getFrecuente());
        // Province, locality, address and phone always go out empty, and the entity is not read
        // for them.
        this.setProvinciaEstado("");
        this.setLocalidad("");

        this.setDomicilio("");
        this.setTelefono("");
        // A null company name becomes "", so no field assigned from the second Email assignment
        // onward is ever null.
        this.setRazonSocial(pasajero.getRazonSocial() != null ? pasajero.getRazonSocial() : "");
    }

    public void setIdOcupacion(String idOcupacion) {
        IdOcupacion = idOcupacion;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIdTipoDocumento(String idTipoDocumento) {
        IdTipoDocumento = idTipoDocumento;
    }

    public void setApellido(String apellido) {
        Apellido = apellido;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        FechaNacimiento = fechaNacimiento;
    }

    public void setProvinciaEstado(String provinciaEstado) {
        ProvinciaEstado = provinciaEstado;
    }

    public void setLocalidad(String localidad) {
        Localidad = localidad;
    }

    public void setDomicilio(String domicilio) {
        Domicilio = domicilio;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public void setIdSexo(String idSexo) {
        IdSexo = idSexo;
    }

    public void setIdEstadoCivil(String idEstadoCivil) {
        IdEstadoCivil = idEstadoCivil;
    }

    public void setIdPaisNacionalidad(String idPaisNacionalidad) {
        IdPaisNacionalidad = idPaisNacionalidad;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setIdTributaria(String idTributaria) {
        IdTributaria = idTributaria;
    }

    public void setCodTributaria(String codTributaria) {
        CodTributaria = codTributaria;
    }

    public void setNroTributaria(String nroTributaria) {
        NroTributaria = nroTributaria;
    }

    public void setIdTipoIva(String idTipoIva) {
        IdTipoIva = idTipoIva;
    }

    public void setRazonSocial(String razonSocial) {
        RazonSocial = razonSocial;
    }

    public void setFrecuente(String frecuente) {
        Frecuente = frecuente;
    }

    public void setNroDocumento(String nroDocumento) {
        NroDocumento = nroDocumento;
    }

    public void setIdPaisResidencia(String idPaisResidencia) {
        IdPaisResidencia = idPaisResidencia;
    }
}
