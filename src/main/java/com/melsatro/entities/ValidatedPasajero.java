/*
 * Adds a PasajeroStatus to Pasajero and extends its parcel format by appending the status after
 * all superclass fields.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.entities.enums.PasajeroStatus;

public class ValidatedPasajero extends Pasajero implements Parcelable {
    private PasajeroStatus pasajeroStatus;

    public PasajeroStatus getPasajeroStatus() {
        return pasajeroStatus;
    }

    public void setPasajeroStatus(PasajeroStatus pasajeroStatus) {
        this.pasajeroStatus = pasajeroStatus;
    }

    public ValidatedPasajero() {
        super();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the enum as its ordinal, with -1 for null. The constructor must read it after
        // super(in) so the positions match.
        dest.writeInt(this.pasajeroStatus == null ? -1 : this.pasajeroStatus.ordinal());
    }

    protected ValidatedPasajero(Parcel in) {
        super(in);
        int tmpPasajeroStatus = in.readInt();
        // Maps the ordinal back through values(), so 1 becomes the second declared constant.
        // Reordering the PasajeroStatus constants therefore changes what stored numbers mean.
        this.pasajeroStatus = tmpPasajeroStatus == -1 ? null : PasajeroStatus.values()[tmpPasajeroStatus];
    }

    public static final Parcelable.Creator<ValidatedPasajero> CREATOR = new Parcelable.Creator<ValidatedPasajero>() {
        @Override
        public ValidatedPasajero createFromParcel(Parcel source) {
            return new ValidatedPasajero(source);
        }

        @Override
        public ValidatedPasajero[] newArray(int size) {
            return new ValidatedPasajero[size];
        }
    };
}
