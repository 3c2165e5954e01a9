/*
 * A phrase with its text color, link, HTML form and a string map of installments, carried through
 * a Parcel. The four strings come first and the map last, in the same order in both directions.
 */
package com.melsatro.view.fragments.paymentdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.utils.ParcelableUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LinkablePhrase implements Parcelable, Serializable {
    private final String phrase;
    private final String textColor;
    private final String link;
    private final String html;
    private final Map installments;

    /**
     * The installments map is always a new HashMap filled by ParcelableUtil.readSerializableMap,
     * so after unparcelling it is never null, even when the sender's map was null.
     */
    protected LinkablePhrase(Parcel parcel) {
        phrase = parcel.readString();
        textColor = parcel.readString();
        link = parcel.readString();
        html = parcel.readString();
        installments = new HashMap<String, String>();
        ParcelableUtil.readSerializableMap(installments,parcel,String.class,String.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phrase);
        dest.writeString(textColor);
        dest.writeString(link);
        dest.writeString(html);
        // A null map is written as an empty map, so a null installments field arrives as an empty
        // map on the other side.
        ParcelableUtil.writeSerializableMap(dest,installments != null ? installments: Collections.emptyMap());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkablePhrase> CREATOR = new Creator<LinkablePhrase>() {
        @Override
        public LinkablePhrase createFromParcel(Parcel parcel) {
            return new LinkablePhrase(parcel);
        }

        @Override
        public LinkablePhrase[] newArray(int i) {
            return new LinkablePhrase[i];
        }
    };
}
