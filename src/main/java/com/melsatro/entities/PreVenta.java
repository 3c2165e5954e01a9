/*
 * Holds pre-sale data (two service ids, a TarifaValores fare, per-seat fares, promotions, three
 * discount or community lists and a coupon) and moves it between Android components as a
 * Parcelable. Callers fill it through setters. writeToParcel flattens it in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads it back in that same order.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PreVenta implements Parcelable {
    private TarifaValores tarifa;
    private Long idServicioIda;
    private Long idServicioVta;
    private List tarifaAsientos;
    private List promo;
    private List descuentos;
    private ArrayList comunidades;
    private ArrayList descuentosDelorean;
    /**
     * coupon has a getter and setter but writeToParcel does not write it, so an instance rebuilt
     * from a Parcel has a null coupon.
     */
    private Coupon coupon;

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setTarifaAsientos(List tarifaAsientos) {
        this.tarifaAsientos = tarifaAsientos;
    }

    public TarifaValores getTarifa() {
        return tarifa;
    }

    public void setTarifa(TarifaValores tarifa) {
        this.tarifa = tarifa;
    }

    public List getPromo() {
        return promo;
    }

    public void setPromo(List promo) {
        this.promo = promo;
    }

    public void setIdServicioIda(Long idServicioIda) {
        this.idServicioIda = idServicioIda;
    }

    public void setIdServicioVta(Long idServicioVta) {
        this.idServicioVta = idServicioVta;
    }

    public PreVenta() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.idServicioIda);
        dest.writeValue(this.idServicioVta);
        dest.writeParcelable(this.tarifa, flags);
        // writeTypedList needs Parcelable elements; the reader rebuilds them with
        // TarifaAsiento.CREATOR and TarifaPromo.CREATOR, so the lists must hold exactly those
        // types.
        dest.writeTypedList(this.tarifaAsientos);
        dest.writeTypedList(this.promo);
        dest.writeList(this.descuentos);
        dest.writeList(this.comunidades);
        dest.writeList(this.descuentosDelorean);
    }

    /**
     * Reads in write order. Each plain list is assigned a fresh ArrayList before readList fills
     * it, so those three fields are non-null after unparcelling.
     */
    protected PreVenta(Parcel in) {
        // readValue gives back null when writeValue was given a null Long, so unset ids stay null.
        this.idServicioIda = (Long) in.readValue(Long.class.getClassLoader());
        this.idServicioVta = (Long) in.readValue(Long.class.getClassLoader());
        this.tarifa = in.readParcelable(TarifaValores.class.getClassLoader());
        this.tarifaAsientos = in.createTypedArrayList(TarifaAsiento.CREATOR);
        this.promo = in.createTypedArrayList(TarifaPromo.CREATOR);
        this.descuentos = new ArrayList();
        in.readList(this.descuentos, Descuento.class.getClassLoader());
        this.comunidades = new ArrayList();
        in.readList(this.comunidades, Comunidad.class.getClassLoader());
        this.descuentosDelorean = new ArrayList();
        in.readList(this.descuentosDelorean, DescuentoDelorean.class.getClassLoader());
    }

    public static final Creator<PreVenta> CREATOR = new Creator<PreVenta>() {
        @Override
        public PreVenta createFromParcel(Parcel source) {
            return new PreVenta(source);
        }

        @Override
        public PreVenta[] newArray(int size) {
            return new PreVenta[size];
        }
    };

    public ArrayList getComunidades() {
        return comunidades;
    }

    public void setComunidades(ArrayList comunidades) {
        this.comunidades = comunidades;
    }

    public ArrayList getDescuentosDelorean() {
        return descuentosDelorean;
    }

    public void setDescuentosDelorean(ArrayList descuentosDelorean) {
        this.descuentosDelorean = descuentosDelorean;
    }
}
