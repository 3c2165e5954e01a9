/*
 * Pairs a service id with a list of seat strings and parcels them as one string followed by a
 * string list. The Parcel constructor reads them back in that order.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServiceSeats implements Parcelable {
    private String ServiceId;
    private List Seats;

    /**
     * Keeps the caller's list reference as given, so later changes to that list show through
     * getSeats.
     */
    public ServiceSeats(String serviceId, List seats) {
        ServiceId = serviceId;
        Seats = seats;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public List<String> getSeats() {
        return Seats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ServiceId);
        dest.writeStringList(this.Seats);
    }

    protected ServiceSeats(Parcel in) {
        this.ServiceId = in.readString();
        this.Seats = in.createStringArrayList();
    }

    public static final Creator<ServiceSeats> CREATOR = new Creator<ServiceSeats>() {
        @Override
        public ServiceSeats createFromParcel(Parcel source) {
            return new ServiceSeats(source);
        }

        @Override
        public ServiceSeats[] newArray(int size) {
            return new ServiceSeats[size];
        }
    };
}
