/*
 * Holds a discount's name and amount and carries them between screens as a Parcelable, writing the
 * name and then the value and reading them back in that order.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named discount amount listed in the pre-sale detail.
 */
public class DescuentoDelorean implements Parcelable {
    private String name;
    /**
     * Boxed Double, so it stays null until set; setValue takes a primitive, so once set it cannot
     * be cleared back to null.
     */
    private Double value;

    public DescuentoDelorean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    protected DescuentoDelorean(Parcel in) {
        name = in.readString();
        // readValue pairs with writeValue and restores null when the value was never set.
        value = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Creator<DescuentoDelorean> CREATOR = new Creator<DescuentoDelorean>() {
        @Override
        public DescuentoDelorean createFromParcel(Parcel in) {
            return new DescuentoDelorean(in);
        }

        @Override
        public DescuentoDelorean[] newArray(int size) {
            return new DescuentoDelorean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(value);
    }
}
