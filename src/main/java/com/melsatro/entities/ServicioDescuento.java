/*
 * Describes the discount attached to a service: a DiscountType, the original price, discount
 * values for two, three and four units, a discount code and two texts. getQuantityDiscount picks
 * one of the per-quantity values, and the class is Parcelable, writing its fields in a fixed order
 * that the protected Parcel constructor reads back in the same order, with the enum sent as its
 * ordinal.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicioDescuento implements Parcelable {

    public static final Creator<ServicioDescuento> CREATOR = new Creator<ServicioDescuento>() {
        @Override
        public ServicioDescuento createFromParcel(Parcel source) {
            return new ServicioDescuento(source);
        }

        @Override
        public ServicioDescuento[] newArray(int size) {
            return new ServicioDescuento[size];
        }
    };
    private DiscountType discountType;
    private float precioOriginal;
    private float discountBy2;
    private float discountBy3;
    private float discountBy4;
    private String codigoDescuento;
    private String texto1;
    private String texto2;

    public String getTexto2() {
        return texto2;
    }

    public void setTexto2(String texto2) {
        this.texto2 = texto2;
    }

    public DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }

    public float getPrecioOriginal() {
        return precioOriginal;
    }

    public void setPrecioOriginal(float precioOriginal) {
        this.precioOriginal = precioOriginal;
    }

    public float getDiscountBy2() {
        return discountBy2;
    }

    public void setDiscountBy2(float discountBy2) {
        this.discountBy2 = discountBy2;
    }

    public float getDiscountBy3() {
        return discountBy3;
    }

    public void setDiscountBy3(float discountBy3) {
        this.discountBy3 = discountBy3;
    }

    public float getDiscountBy4() {
        return discountBy4;
    }

    public void setDiscountBy4(float discountBy4) {
        this.discountBy4 = discountBy4;
    }

    public String getCodigoDescuento() {
        return codigoDescuento;
    }

    public void setCodigoDescuento(String codigoDescuento) {
        this.codigoDescuento = codigoDescuento;
    }

    public String getTexto1() {
        return texto1;
    }

    public void setTexto1(String texto1) {
        this.texto1 = texto1;
    }

    public ServicioDescuento() {
    }

    /**
     * Maps 2, 3 and 4 to discountBy2, discountBy3 and discountBy4; any other quantity, for example
     * 1 or 5, returns 0.
     */
    public float getQuantityDiscount(int cantidad) {
        switch (cantidad) {
            case 2:
                return this.getDiscountBy2();
            case 3:
                return this.getDiscountBy3();
            case 4:
                return this.getDiscountBy4();
            default:
                return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum travels as its ordinal, with -1 standing for null; for example ByCode is
        // written as 2.
        dest.writeInt(this.discountType == null ? -1 : this.discountType.ordinal());
        dest.writeFloat(this.precioOriginal);
        dest.writeFloat(this.discountBy2);
        dest.writeFloat(this.discountBy3);
        dest.writeFloat(this.discountBy4);
        dest.writeString(this.codigoDescuento);
        dest.writeString(this.texto1);
        dest.writeString(this.texto2);
    }

    protected ServicioDescuento(Parcel in) {
        int tmpDiscountType = in.readInt();
        // Turns the ordinal back into a constant by index into values(), so reordering or
        // inserting constants changes what already written parcels decode to.
        this.discountType = tmpDiscountType == -1 ? null : DiscountType.values()[tmpDiscountType];
        this.precioOriginal = in.readFloat();
        this.discountBy2 = in.readFloat();
        this.discountBy3 = in.readFloat();
        this.discountBy4 = in.readFloat();
        this.codigoDescuento = in.readString();
        this.texto1 = in.readString();
        this.texto2 = in.readString();
    }

    /**
     * Six constants; their declaration order is significant because the parcel code stores their
     * ordinals.
     */
    public enum DiscountType {
        Direct,
        ByQuantity,
        ByCode,
        ByQuantityAndCode,
        DirectAndQuantity,
        DirectAndCode
    }
}
