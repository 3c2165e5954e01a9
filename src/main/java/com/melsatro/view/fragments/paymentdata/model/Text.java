/*
 * Text is a Parcelable and Serializable model with no fields, so writing it to a parcel stores
 * nothing and reading it back only builds an empty instance.
 */
package com.melsatro.view.fragments.paymentdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Part of DisplayInfo. It carries no values that the app reads.
 */
public class Text implements Parcelable, Serializable {

    public Text() {
    }

    protected Text(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Text from a parcel; since writeToParcel writes no data, createFromParcel reads
     * none and newArray gives an array of null slots of the asked size.
     */
    public static final Creator<Text> CREATOR = new Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel parcel) {
            return new Text(parcel);
        }

        @Override
        public Text[] newArray(int i) {
            return new Text[i];
        }
    };
}
