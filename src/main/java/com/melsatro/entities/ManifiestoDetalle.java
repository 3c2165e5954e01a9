/*
 * Holds one list option with a numeric id, a code and a description, and parcels the three fields
 * in a fixed order so it can travel in bundles and intents.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a passenger-form list (document type, sex, country...). Spinners show its
 * description through toString.
 */
public class ManifiestoDetalle implements Parcelable {
    private int id;
    private String codigo;
    private String descripcion;

    public ManifiestoDetalle() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    @Override
    public String toString() {
        // Returns only the description, so spinner rows show neither the id nor the code.
        return descripcion;
    }

    protected ManifiestoDetalle(Parcel in) {
        // Reads must follow the order of writeToParcel (id, codigo, descripcion); changing one
        // side needs the same change on the other, or every later field is misread.
        id = in.readInt();
        codigo = in.readString();
        descripcion = in.readString();
    }

    public static final Creator<ManifiestoDetalle> CREATOR = new Creator<ManifiestoDetalle>() {
        @Override
        public ManifiestoDetalle createFromParcel(Parcel in) {
            return new ManifiestoDetalle(in);
        }

        @Override
        public ManifiestoDetalle[] newArray(int size) {
            return new ManifiestoDetalle[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(codigo);
        dest.writeString(descripcion);
    }
}
