/*
 * Pairs a display name with a value that can be changed later, and parcels both strings in
 * name-then-value order.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named value: a possible value of a validation field, or a value entered for a field code.
 * Spinners show the name through toString.
 */
public class NameValue implements Parcelable {
    private String name;
    /**
     * Only the value has a setter; the name is fixed at construction.
     */
    private String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name;
    }

    protected NameValue(Parcel in) {
        // Same order as writeToParcel; readString gives back null for a string that was written as
        // null.
        name = in.readString();
        value = in.readString();
    }

    public static final Creator<NameValue> CREATOR = new Creator<NameValue>() {
        @Override
        public NameValue createFromParcel(Parcel in) {
            return new NameValue(in);
        }

        @Override
        public NameValue[] newArray(int size) {
            return new NameValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
