/*
 * Pairs an image key with a decoded Bitmap. Only the key crosses a Parcel, so an instance rebuilt
 * by CREATOR has the key but a null image, and the image can be set only through the two-argument
 * constructor.
 */
package com.melsatro.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CompanyImage implements Parcelable {
    private String imageKey;
    private Bitmap image;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Leaves both the key and the image null.
     */
    public CompanyImage() {

    }

    public CompanyImage(String imageKey, Bitmap img) {
        this.imageKey = imageKey;
        this.image = img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Bitmap is not written; readers get only imageKey back.
        parcel.writeString(this.imageKey);
    }

    protected CompanyImage(Parcel in) {
        this.imageKey = in.readString();
    }

    public static final Creator<CompanyImage> CREATOR = new Creator<CompanyImage>() {
        @Override
        public CompanyImage createFromParcel(Parcel source) {
            return new CompanyImage(source);
        }

        @Override
        public CompanyImage[] newArray(int size) {
            return new CompanyImage[size];
        }
    };
}
