/*
 * Result record with a code, a description, a success flag and friendly texts, passed between
 * components as a Parcelable through CREATOR and the private Parcel constructor.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultadoDevolucion implements Parcelable {
    private String Codigo;
    private String Descripcion;
    private Boolean Exito;
    private String DescripcionAmigable;
    private String TituloAmigable;

    public ResultadoDevolucion(){

    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }


    @Override
    public int describeContents() {

        return 0;
    }


    /**
     * Android rebuilds instances through this creator, which calls the private Parcel constructor.
     */
    public static final Parcelable.Creator<ResultadoDevolucion> CREATOR = new Parcelable.Creator<ResultadoDevolucion>() {
        public ResultadoDevolucion createFromParcel(Parcel in) {
            return new ResultadoDevolucion(in);
        }

        public ResultadoDevolucion[] newArray(int size) {
            return new ResultadoDevolucion[size];
        }
    };

    /**
     * Writes four values in the order the Parcel constructor reads them. TituloAmigable is not
     * written, so it is null on the receiving side. Exito travels as one byte, 1 for true and 0
     * for false.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCodigo());
        dest.writeString(getDescripcion());
        dest.writeByte((byte) (this.Exito ? 1 : 0));
        dest.writeString(getDescripcionAmigable());
    }

    /**
     * Reads through the setters in write order. Any nonzero byte becomes true, so Exito is never
     * null after unparcelling.
     */
    private ResultadoDevolucion(Parcel in) {
        setCodigo(in.readString());
        setDescripcion(in.readString());
        setExito(in.readByte() != 0);
        setDescripcionAmigable(in.readString());
    }

    public String getDescripcionAmigable() {
        return DescripcionAmigable;
    }

    public void setDescripcionAmigable(String descripcionAmigable) {
        this.DescripcionAmigable = descripcionAmigable;
    }

    public Boolean getExito() {
        return Exito;
    }

    public void setExito(Boolean exito) {
        Exito = exito;
    }

    public String getTituloAmigable() {
        return TituloAmigable;
    }

    public void setTituloAmigable(String tituloAmigable) {
        TituloAmigable = tituloAmigable;
    }
}
