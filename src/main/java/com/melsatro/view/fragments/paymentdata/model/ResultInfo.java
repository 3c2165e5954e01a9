/*
 * Parcels and serializes as an empty object: writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so each parcelled instance comes back as a fresh, empty object.
 */
package com.melsatro.view.fragments.paymentdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Part of DisplayInfo. It carries no values that the app reads.
 */
public class ResultInfo implements Parcelable, Serializable {

    public ResultInfo() {
    }

    /**
     * Must read nothing, to match the empty writeToParcel; reading here would consume bytes that
     * belong to the next value in the parcel.
     */
    protected ResultInfo(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultInfo> CREATOR = new Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel parcel) {
            return new ResultInfo(parcel);
        }

        @Override
        public ResultInfo[] newArray(int i) {
            return new ResultInfo[i];
        }
    };
}
