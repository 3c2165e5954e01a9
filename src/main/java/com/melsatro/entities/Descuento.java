/*
 * Holds id, codigo, descrip, importePorcentaje, valor and idCode. Its only constructor reads them
 * from a Parcel, so within this code instances come from CREATOR.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Descuento implements Parcelable {
    private int id;
    private String codigo;
    private String descrip;
    private int importePorcentaje;
    private int valor;
    private String idCode;

    protected Descuento(Parcel in) {
        // The three numbers are primitive ints, so they travel without presence bytes and read
        // back in the order writeToParcel writes them.
        id = in.readInt();
        codigo = in.readString();
        descrip = in.readString();
        importePorcentaje = in.readInt();
        valor = in.readInt();
        idCode = in.readString();
    }

    public static final Creator<Descuento> CREATOR = new Creator<Descuento>() {
        @Override
        public Descuento createFromParcel(Parcel in) {
            return new Descuento(in);
        }

        @Override
        public Descuento[] newArray(int size) {
            return new Descuento[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(codigo);
        dest.writeString(descrip);
        dest.writeInt(importePorcentaje);
        dest.writeInt(valor);
        dest.writeString(idCode);
    }
}
