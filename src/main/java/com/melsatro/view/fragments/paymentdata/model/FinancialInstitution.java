/*
 * Parcelable pair of an id and a description for a financial institution.
 */
package com.melsatro.view.fragments.paymentdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FinancialInstitution implements Parcelable, Serializable {
    private String id;
    private String description;


    /**
     * Reads id, then description, in the same order writeToParcel writes them; writeString and
     * readString carry null values through unchanged.
     */
    protected FinancialInstitution(Parcel parcel) {
        id = parcel.readString();
        description = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<FinancialInstitution> CREATOR = new Creator<FinancialInstitution>() {
        @Override
        public FinancialInstitution createFromParcel(Parcel parcel) {
            return new FinancialInstitution(parcel);
        }

        @Override
        public FinancialInstitution[] newArray(int i) {
            return new FinancialInstitution[i];
        }
    };
}
