/*
 * Groups a terms-and-conditions linkable text, result info and a description, and carries them
 * through a Parcel as three nested Parcelables.
 */
package com.melsatro.view.fragments.paymentdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class DisplayInfo implements Parcelable, Serializable {
    private final LinkableText termsAndConditions;
    private final ResultInfo resultInfo;
    private final Text description;

    /**
     * The read order must match writeToParcel: terms, then result info, then description. Each
     * nested object is read with its own class loader, and a null field written by writeParcelable
     * reads back as null.
     */
    protected DisplayInfo(Parcel parcel) {
        termsAndConditions = parcel.readParcelable(LinkableText.class.getClassLoader());
        resultInfo = parcel.readParcelable(ResultInfo.class.getClassLoader());
        description = parcel.readParcelable(Text.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(termsAndConditions, flags);
        out.writeParcelable(resultInfo, flags);
        out.writeParcelable(description, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
        @Override
        public DisplayInfo createFromParcel(Parcel parcel) {
            return new DisplayInfo(parcel);
        }

        @Override
        public DisplayInfo[] newArray(int i) {
            return new DisplayInfo[i];
        }
    };


}
