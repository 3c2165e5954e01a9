/*
 * Describes a seat quality in a car's plan: its code and base code, description, fare text,
 * currency symbol and two int colors.
 */
package com.melsatro.entities;

/**
 * Una calidad de asiento/cama dentro del plano de un auto
 */
public class PlanoItemCalidad
{
    /**
     * The base code goes through its setter. Description, fare and colors stay unset until their
     * setters run.
     */
    public PlanoItemCalidad(String codigo, String codigoBase) {
        this._codigo = codigo;
        this.set_codigoBase(codigoBase);
    }

    private String _codigo;
    private String _descripcion;
    private String _tarifa;
    private int _bgColor;
    /**
     * Defaults to "$" until set_simboloMoneda replaces it.
     */
    private String _simboloMoneda = "$";
    private int _fgColor;
    private String _codigoBase;

    public String getCodigo() {
        return this._codigo;
    }

    public void setDescripcion(String descripcion) { this._descripcion = descripcion; }

    public String getTarifa() {
        return this._tarifa;
    }
    /**
     * Every "$" is stripped so the fare holds only the amount, e.g. "$1.250" becomes "1.250",
     * while the symbol lives in _simboloMoneda. A null value throws.
     */
    public void setTarifa(String val) { this._tarifa = val.replace("$", ""); }

    public int get_bgColor() {
        return _bgColor;
    }
    public void set_bgColor(int color) {
        this._bgColor = color;
    }

    public String get_simboloMoneda() {
        return _simboloMoneda;
    }
    public void set_simboloMoneda(String moneda) {
        this._simboloMoneda = moneda;
    }

    public int get_fgColor() {
        return _fgColor;
    }
    public void set_fgColor(int color) { this._fgColor = color; }

    public String get_codigoBase() {
        return _codigoBase;
    }
    public void set_codigoBase(String codigo) { this._codigoBase = codigo; }
}
