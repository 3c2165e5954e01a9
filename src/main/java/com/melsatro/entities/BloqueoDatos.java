/*
 * Holds an auxiliar string plus the tieneProgramaFidelizacion flag and its
 * nombreProgramaFidelizacion text, and round-trips the three through an Android Parcel. The Parcel
 * constructor reads string, byte, string in exactly the sequence writeToParcel emits them.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class BloqueoDatos implements Parcelable {
    private String auxiliar;

    /**
     * Starts false, so a freshly built instance reports no program until the setter changes it; a
     * parcel byte of 0 also restores this value.
     */
    private boolean tieneProgramaFidelizacion = false;

    private String nombreProgramaFidelizacion;


    public BloqueoDatos() {
    }

    protected BloqueoDatos(Parcel in) {
        auxiliar = in.readString();
        tieneProgramaFidelizacion = in.readByte() != 0;
        nombreProgramaFidelizacion = in.readString();
    }

    public static final Creator<BloqueoDatos> CREATOR = new Creator<BloqueoDatos>() {
        @Override
        public BloqueoDatos createFromParcel(Parcel in) {
            return new BloqueoDatos(in);
        }

        @Override
        public BloqueoDatos[] newArray(int size) {
            return new BloqueoDatos[size];
        }
    };

    public void setAuxiliar(String auxiliar) {
        this.auxiliar = auxiliar;
    }

    public boolean tieneProgramaFidelizacion() {
        return tieneProgramaFidelizacion;
    }

    public void setTieneProgramaFidelizacion(boolean tieneProgramaFidelizacion) {
        this.tieneProgramaFidelizacion = tieneProgramaFidelizacion;
    }

    public String getNombreProgramaFidelizacion() {
        return nombreProgramaFidelizacion;
    }

    public void setNombreProgramaFidelizacion(String nombreProgramaFidelizacion) {
        this.nombreProgramaFidelizacion = nombreProgramaFidelizacion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this write order in step with the Parcel constructor; the flag is packed into one
        // byte, 1 for true.
        dest.writeString(auxiliar);
        dest.writeByte((byte) (tieneProgramaFidelizacion ? 1 : 0));
        dest.writeString(nombreProgramaFidelizacion);
    }
}
