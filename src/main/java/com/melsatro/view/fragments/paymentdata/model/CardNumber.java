/*
 * Parcelable holder for a card number's expected length and a validation string.
 */
package com.melsatro.view.fragments.paymentdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.utils.ParcelableUtil;

import java.io.Serializable;

public class CardNumber implements Parcelable, Serializable {
    private Integer length;
    private String validation;

    /**
     * Fields are read in the order writeToParcel writes them; length goes through
     * ParcelableUtil.getOptionalInteger, the counterpart of the writeOptional call used when
     * writing.
     */
    protected CardNumber(Parcel parcel) {
        length = ParcelableUtil.getOptionalInteger(parcel);
        validation = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.writeOptional(dest, length);
        dest.writeString(validation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<CardNumber> CREATOR = new Creator<CardNumber>() {
        @Override
        public CardNumber createFromParcel(Parcel parcel) {
            return new CardNumber(parcel);
        }

        @Override
        public CardNumber[] newArray(int i) {
            return new CardNumber[i];
        }
    };


}
