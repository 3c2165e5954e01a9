/*
 * Holds an offer shown as a banner with a detail page: a title, a banner address, HTML detail text
 * and a redirect address. The values are set only by the constructors and exposed through getters,
 * and the class is Parcelable with the title written first.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticOffer implements Parcelable {

    public static final Creator<StaticOffer> CREATOR = new Creator<StaticOffer>() {
        @Override
        public StaticOffer createFromParcel(Parcel source) {
            return new StaticOffer(source);
        }

        @Override
        public StaticOffer[] newArray(int size) {
            return new StaticOffer[size];
        }
    };

    private String urlBanner;
    private String detailTitle;
    private String htmlDetail;
    private String urlRedirect;

    /**
     * The argument order (title first, then banner) differs from the field declaration order, so
     * callers must pass the title before the banner.
     */
    public StaticOffer(String detailTitle, String urlBanner, String htmlDetail, String urlRedirect) {
        this.detailTitle = detailTitle;
        this.urlBanner = urlBanner;
        this.htmlDetail = htmlDetail;
        this.urlRedirect = urlRedirect;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public String getUrlBanner() {
        return urlBanner;
    }

    public String getHtmlDetail() {
        return htmlDetail;
    }

    public String getUrlRedirect() {
        return urlRedirect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four strings in this same sequence.
        dest.writeString(this.detailTitle);
        dest.writeString(this.urlBanner);
        dest.writeString(this.htmlDetail);
        dest.writeString(this.urlRedirect);
    }

    protected StaticOffer(Parcel in) {
        this.detailTitle = in.readString();
        this.urlBanner = in.readString();
        this.htmlDetail = in.readString();
        this.urlRedirect = in.readString();
    }
}
