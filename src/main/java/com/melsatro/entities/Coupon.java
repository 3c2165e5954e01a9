/*
 * Holds a coupon's enable flag, message and state, fixed at construction because there are no
 * setters, and copies the three values through an Android Parcel in the same order on both sides.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {
    private boolean isEnable;
    private String message;
    private String state;

    public Coupon(boolean isEnable, String message, String state) {
        this.isEnable = isEnable;
        this.message = message;
        this.state = state;
    }

    protected Coupon(Parcel in) {
        // A non-zero byte restores true, matching the 1 that writeToParcel writes for an enabled
        // coupon.
        isEnable = in.readByte() != 0;
        message = in.readString();
        state = in.readString();
    }

    public boolean isEnable() {
        return isEnable;
    }

    public String getMessage() {
        return message;
    }

    public String getState() {
        return state;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence aligned with the Parcel constructor.
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeString(message);
        dest.writeString(state);
    }
}
