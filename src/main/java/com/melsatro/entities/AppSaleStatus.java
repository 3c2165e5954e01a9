/*
 * Carries a sale-status notice (a disabled flag, title, message and optional redirect target) and
 * flattens it into an Android Parcel so it can cross component boundaries. writeToParcel and the
 * Parcel constructor must visit the five fields in the same order, and CREATOR connects the
 * reading side to Android's Parcelable machinery.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AppSaleStatus implements Parcelable {
    private boolean disabled;
    private String title;
    private String message;
    private boolean redirectEnabled;
    private String redirectURL;

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getRedirectEnabled() {
        return redirectEnabled;
    }

    public void setRedirectEnabled(boolean redirectEnabled) {
        this.redirectEnabled = redirectEnabled;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go as one byte, 1 or 0, and the Parcel constructor mirrors this order of writes
        // exactly; inserting or moving a field on only one side shifts every later read.
        dest.writeByte((byte)(this.disabled ? 1 : 0));
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeByte((byte)(this.redirectEnabled ? 1 : 0));
        dest.writeString(this.redirectURL);
    }

    /**
     * Leaves both flags false and the three strings null; writeString accepts null, so such an
     * instance still parcels.
     */
    public AppSaleStatus() {

    }

    public AppSaleStatus(boolean disabled, String title, String message, boolean redirectEnabled, String redirectURL) {
        this.disabled = disabled;
        this.title = title;
        this.message = message;
        this.redirectEnabled = redirectEnabled;
        this.redirectURL = redirectURL;
    }

    protected AppSaleStatus(Parcel in) {
        // Any non-zero byte counts as true, matching the 1 written for true.
        this.disabled = in.readByte() != 0;
        this.title = in.readString();
        this.message = in.readString();
        this.redirectEnabled = in.readByte() != 0;
        this.redirectURL = in.readString();
    }

    public static final Creator<AppSaleStatus> CREATOR = new Creator<AppSaleStatus>() {
        @Override
        public AppSaleStatus createFromParcel(Parcel source) {
            return new AppSaleStatus(source);
        }

        @Override
        public AppSaleStatus[] newArray(int size) {
            return new AppSaleStatus[size];
        }
    };
}
