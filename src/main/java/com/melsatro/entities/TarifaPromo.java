/*
 * Describes a promotion with an id, a code, a description, a full and a short detail, and a
 * whole-number discount. All six fields are parcelled in one fixed order, so the object can be
 * passed between screens.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A promotion offered with the pre-sale fares. An id of 0 means there is none.
 */
public class TarifaPromo implements Parcelable {
    /**
     * Defaults to 0, so a promotion built without setId counts as none.
     */
    private long id;
    private String codigo;
    private String descripcion;
    private String detalle;
    private String detalleCorto;
    /**
     * Held as an int, so only whole discounts can be stored.
     */
    private int descuento;

    public TarifaPromo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getDetalleCorto() {
        return detalleCorto;
    }

    public void setDetalleCorto(String detalleCorto) {
        this.detalleCorto = detalleCorto;
    }

    public int getDescuento() {
        return descuento;
    }

    public void setDescuento(int descuento) {
        this.descuento = descuento;
    }

    /**
     * The order must match writeToParcel exactly: id, codigo, descripcion, detalle, detalleCorto,
     * descuento.
     */
    protected TarifaPromo(Parcel in) {
        id = in.readLong();
        codigo = in.readString();
        descripcion = in.readString();
        detalle = in.readString();
        detalleCorto = in.readString();
        descuento = in.readInt();
    }

    public static final Creator<TarifaPromo> CREATOR = new Creator<TarifaPromo>() {
        @Override
        public TarifaPromo createFromParcel(Parcel in) {
            return new TarifaPromo(in);
        }

        @Override
        public TarifaPromo[] newArray(int size) {
            return new TarifaPromo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written as a long and the discount as an int; the reader must use readLong and
        // readInt in these same positions.
        dest.writeLong(id);
        dest.writeString(codigo);
        dest.writeString(descripcion);
        dest.writeString(detalle);
        dest.writeString(detalleCorto);
        dest.writeInt(descuento);
    }
}
