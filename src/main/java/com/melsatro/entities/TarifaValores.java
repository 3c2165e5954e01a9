/*
 * Groups the monetary amounts of a fare: passage values in total and per leg, transaction charge
 * and bonus, financial cost, four kinds of discount, a total and RG3819. Fields are filled through
 * setters and read through getters, and the class is Parcelable with every amount sent as a
 * double. writeToParcel and the Parcel constructor share an order that differs from the
 * declaration order, so the two methods must be edited together.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class TarifaValores implements Parcelable {

    public static final Creator<TarifaValores> CREATOR = new Creator<TarifaValores>() {
        @Override
        public TarifaValores createFromParcel(Parcel source) {
            return new TarifaValores(source);
        }

        @Override
        public TarifaValores[] newArray(int size) {
            return new TarifaValores[size];
        }
    };
    private double valorPasajes;
    private double valorPasajesIda;
    private double valorPasajesVta;
    private double cargoPorTransaccion;
    private double cargoBonificado;
    private double costoFinancieroTotal;
    /**
     * Declared here but sent last in the parcel, after RG3819.
     */
    private double total;
    private double descuentoEspecial;
    private double descuentoPersona;
    private double descuentoPromoValor;
    private double descuentoCantidad;
    private double RG3819;

    public double getRG3819() {
        return RG3819;
    }

    public void setRG3819(double RG3819) {
        this.RG3819 = RG3819;
    }

    public void setValorPasajes(double valorPasajes) {
        this.valorPasajes = valorPasajes;
    }

    public double getValorPasajesIda() {
        return valorPasajesIda;
    }

    public void setValorPasajesIda(double valorPasajesIda) {
        this.valorPasajesIda = valorPasajesIda;
    }

    public double getValorPasajesVta() {
        return valorPasajesVta;
    }

    public void setValorPasajesVta(double valorPasajesVta) {
        this.valorPasajesVta = valorPasajesVta;
    }

    public double getCargoPorTransaccion() {
        return cargoPorTransaccion;
    }

    public void setCargoPorTransaccion(double cargoPorTransaccion) {
        this.cargoPorTransaccion = cargoPorTransaccion;
    }

    public double getCargoBonificado() {
        return cargoBonificado;
    }

    public void setCargoBonificado(double cargoBonificado) {
        this.cargoBonificado = cargoBonificado;
    }

    public void setCostoFinancieroTotal(double costoFinancieroTotal) {
        this.costoFinancieroTotal = costoFinancieroTotal;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * All amounts start at 0.0 until their setters are called.
     */
    public TarifaValores() {
    }

    public double getDescuentoPromoValor() {
        return descuentoPromoValor;
    }

    public void setDescuentoPromoValor(double descuentoPromoValor) {
        this.descuentoPromoValor = descuentoPromoValor;
    }

    public double getDescuentoCantidad() {
        return descuentoCantidad;
    }

    public void setDescuentoCantidad(double descuentoCantidad) {
        this.descuentoCantidad = descuentoCantidad;
    }

    public double getDescuentoEspecial() {
        return descuentoEspecial;
    }

    public void setDescuentoEspecial(double descuentoEspecial) {
        this.descuentoEspecial = descuentoEspecial;
    }

    public double getDescuentoPersona() {
        return descuentoPersona;
    }

    public void setDescuentoPersona(double descuentoPersona) {
        this.descuentoPersona = descuentoPersona;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve doubles in this sequence; total is written last, after RG3819, and the Parcel
        // constructor reads it there too, so moving any write without its matching read silently
        // swaps amounts.
        dest.writeDouble(this.valorPasajes);
        dest.writeDouble(this.valorPasajesIda);
        dest.writeDouble(this.valorPasajesVta);
        dest.writeDouble(this.cargoPorTransaccion);
        dest.writeDouble(this.cargoBonificado);
        dest.writeDouble(this.costoFinancieroTotal);
        dest.writeDouble(this.descuentoEspecial);
        dest.writeDouble(this.descuentoPersona);
        dest.writeDouble(this.descuentoPromoValor);
        dest.writeDouble(this.descuentoCantidad);
        dest.writeDouble(this.RG3819);
        dest.writeDouble(this.total);
    }

    /**
     * Reads the doubles in the write order above rather than the declaration order; for example
     * the eleventh double is RG3819 and the twelfth is total.
     */
    protected TarifaValores(Parcel in) {
        this.valorPasajes = in.readDouble();
        this.valorPasajesIda = in.readDouble();
        this.valorPasajesVta = in.readDouble();
        this.cargoPorTransaccion = in.readDouble();
        this.cargoBonificado = in.readDouble();
        this.costoFinancieroTotal = in.readDouble();
        this.descuentoEspecial = in.readDouble();
        this.descuentoPersona = in.readDouble();
        this.descuentoPromoValor = in.readDouble();
        this.descuentoCantidad = in.readDouble();
        this.RG3819 = in.readDouble();
        this.total = in.readDouble();
    }
}
