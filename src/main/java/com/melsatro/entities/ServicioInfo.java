/*
 * Plain holder, not Parcelable, for a service's origin and destination addresses, its lists of
 * prestaciones and recorrido, and the origin and destination platform texts. Each field has one
 * getter and one setter that return or store the value as is; the lists are raw, so their element
 * type is not fixed here.
 */
package com.melsatro.entities;

import java.util.List;

public class ServicioInfo {
    private String _direccionOrigen;
    private String _direccionDestino;
    private List _prestaciones;
    private List _recorrido;
    private String _plataformasOrigen;
    private String _plataformasDestino;

    public String getDireccionOrigen() {
        return _direccionOrigen;
    }

    public void setDireccionOrigen(String direccionOrigen) {
        _direccionOrigen = direccionOrigen;
    }

    public String getDireccionDestino() {
        return _direccionDestino;
    }

    public void setDireccionDestino(String direccionDestino) {
        _direccionDestino = direccionDestino;
    }

    public List getPrestaciones() {
        return _prestaciones;
    }

    /**
     * Stores the given list object itself without copying, so the getter returns that same list.
     */
    public void setPrestaciones(List prestaciones) {
        _prestaciones = prestaciones;
    }

    public List getRecorrido() {
        return _recorrido;
    }

    public void setRecorrido(List recorrido) {
        _recorrido = recorrido;
    }

    public String getPlataformasOrigen() {
        return _plataformasOrigen;
    }

    public void setPlataformasOrigen(String plataformasOrigen) {
        _plataformasOrigen = plataformasOrigen;
    }

    public String getPlataformasDestino() {
        return _plataformasDestino;
    }

    public void setPlataformasDestino(String plataformasDestino) {
        _plataformasDestino = plataformasDestino;
    }
}
