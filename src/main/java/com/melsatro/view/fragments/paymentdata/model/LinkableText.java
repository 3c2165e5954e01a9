/*
 * Text with a color, a list of LinkablePhrase items and a string-to-string link map, carried
 * through a Parcel. The write and read methods handle the fields in the same order: text, color,
 * phrases, links.
 */
package com.melsatro.view.fragments.paymentdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.utils.ParcelableUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LinkableText implements Parcelable, Serializable {
    private final String text;
    private final String textColor;
    private final List<LinkablePhrase> linkablePhrases;
    private final Map<String, String> links;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(textColor);
        // writeTypedList writes each phrase through its own writeToParcel; the constructor reads
        // them back with createTypedArrayList and LinkablePhrase.CREATOR.
        dest.writeTypedList(linkablePhrases);
        // A null links map is written as empty, and the constructor always builds a new HashMap,
        // so links is never null after unparcelling.
        ParcelableUtil.writeSerializableMap(dest,links != null ? links: Collections.emptyMap());
    }

    /**
     * Reads fields in the order writeToParcel writes them; a change to one method needs the same
     * change in the other.
     */
    protected LinkableText(Parcel parcel) {
        text = parcel.readString();
        textColor = parcel.readString();
        linkablePhrases = parcel.createTypedArrayList(LinkablePhrase.CREATOR);
        links = new HashMap<String, String>();
        ParcelableUtil.readSerializableMap(links,parcel,String.class,String.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkableText> CREATOR = new Creator<LinkableText>() {
        @Override
        public LinkableText createFromParcel(Parcel parcel) {
            return new LinkableText(parcel);
        }

        @Override
        public LinkableText[] newArray(int i) {
            return new LinkableText[i];
        }
    };

}
