/*
 * Describes one cell of a seat map: its floor, row and column, the label shown, whether it is
 * free, and its quality given both as a code and as a PlanoItemCalidad object.
 */
package com.melsatro.entities;

/**
 * Un asiento-cama-etc en un piso del coche.
 */
public class PlanoItem
{
    private int _piso;
    private int _fila;
    private int _columna;
    private String _item;
    private boolean _libre;
    /**
     * The code and the _calidad object are set separately, and nothing here keeps them in step.
     */
    private String _codigoCalidad;
    private PlanoItemCalidad _calidad;
    /**
     * Off by default; only setShowUnderageMessage turns it on.
     */
    private boolean _showUnderageMessage = false;
    public boolean showUnderageMessage() {
        return this._showUnderageMessage;
    }
    public void setShowUnderageMessage(boolean show) {
        this._showUnderageMessage = show;
    }

    public int getPiso() {
        return this._piso;
    }
    public void setPiso(int val) {
        this._piso = val;
    }

    public int getFila() {
        return this._fila;
    }
    public void setFila(int val) {
        this._fila = val;
    }

    public int getColumna() {
        return this._columna;
    }
    public void setColumna(int val) {
        this._columna = val;
    }

    public String getItem() {
        return this._item;
    }
    public void setItem(String val) {
        this._item = val;
    }

    public boolean isLibre() {
        return this._libre;
    }
    public void setLibre(boolean val) {
        this._libre = val;
    }

    public String getCodigoCalidad() {
        return this._codigoCalidad;
    }
    public void setCodigoCalidad(String val) {
        this._codigoCalidad = val;
    }

    public PlanoItemCalidad getCalidad() {
        return this._calidad;
    }
    public void setCalidad(PlanoItemCalidad calidad) {
        this._calidad = calidad;
    }
}
