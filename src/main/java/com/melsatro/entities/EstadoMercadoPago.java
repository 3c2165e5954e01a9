/*
 * Wraps one Estado string and moves it through an Android Parcel as a single writeString and
 * readString pair.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class EstadoMercadoPago implements Parcelable {
    private String Estado;

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    /**
     * Leaves Estado null until setEstado is called; a null Estado still parcels and reads back as
     * null.
     */
    public EstadoMercadoPago() {
    }

    public static final Creator<EstadoMercadoPago> CREATOR = new Creator<EstadoMercadoPago>() {
        @Override
        public EstadoMercadoPago createFromParcel(Parcel in) {
            return new EstadoMercadoPago(in);
        }

        @Override
        public EstadoMercadoPago[] newArray(int size) {
            return new EstadoMercadoPago[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, matching the single read in the Parcel constructor.
        dest.writeString(Estado);
    }

    protected EstadoMercadoPago(Parcel in) {
        Estado = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
