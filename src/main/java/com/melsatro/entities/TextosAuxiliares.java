/*
 * Holds one auxiliary text string set and read through a plain getter and setter.
 */
package com.melsatro.entities;

public class TextosAuxiliares {
    private String _auxiliar;

    public String getAuxiliar() {
        return _auxiliar;
    }

    public void setAuxiliar(String auxiliar) {
        _auxiliar = auxiliar;
    }
}
