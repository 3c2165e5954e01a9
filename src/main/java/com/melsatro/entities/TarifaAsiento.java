/*
 * Carries the fare for one seat (seat number, fare amount, passenger id and a tipoIV string)
 * across an Android Parcel. Values go in only through setters, and writeToParcel and the protected
 * Parcel constructor share one field order.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class TarifaAsiento implements Parcelable {

    public static final Creator<TarifaAsiento> CREATOR = new Creator<TarifaAsiento>() {
        @Override
        public TarifaAsiento createFromParcel(Parcel source) {
            return new TarifaAsiento(source);
        }

        @Override
        public TarifaAsiento[] newArray(int size) {
            return new TarifaAsiento[size];
        }
    };
    private int asiento;
    private double tarifa;
    private long idPasajero;
    private String tipoIV;

    public void setAsiento(int asiento) {
        this.asiento = asiento;
    }

    public void setTarifa(double tarifa) {
        this.tarifa = tarifa;
    }

    public void setIdPasajero(long idPasajero) {
        this.idPasajero = idPasajero;
    }

    public void setTipoIV(String tipoIV) {
        this.tipoIV = tipoIV;
    }

    /**
     * Leaves the seat and passenger ids at 0 and tipoIV null until the setters are called.
     */
    public TarifaAsiento() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is int, double, long, string; the Parcel constructor reads the same types in
        // the same order.
        dest.writeInt(this.asiento);
        dest.writeDouble(this.tarifa);
        dest.writeLong(this.idPasajero);
        dest.writeString(this.tipoIV);
    }

    protected TarifaAsiento(Parcel in) {
        this.asiento = in.readInt();
        this.tarifa = in.readDouble();
        this.idPasajero = in.readLong();
        this.tipoIV = in.readString();
    }
}
