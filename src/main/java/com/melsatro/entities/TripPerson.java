/*
 * Holds one passenger on a trip: identity document type and number, names, seat, a round-trip
 * marker, ticket identifiers, a status string and a resend flag. Trip reads the status and the
 * canResend flag to decide the trip status and which passengers are active or can be resent. It
 * travels in a Parcel: writeToParcel and the Parcel constructor handle fields in the same order,
 * and Trip rebuilds lists of it through the static CREATOR.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class TripPerson implements Parcelable {
    private long _id;
    private long _tripId;
    private long _externalId;
    /**
     * This is the numeric document type. Its readable label is kept separately in
     * _dniTypeDescription, and both go into the parcel.
     */
    private int _dniType;
    private String _dniTypeDescription;
    private String _dni;
    private String _firstName;
    private String _lastName;
    private String _seatNumber;
    /**
     * Stored as an int with no getter in this class, but it still goes into the parcel.
     */
    private int    _roundTrip;

    /**
     * _ticketNumber has no accessor in this class, so it is filled only by the Parcel constructor.
     * It is still written out, so it survives a parcel round trip.
     */
    private String _ticketNumber;
    private String _ticketIdentifier;
    /**
     * Trip compares this as a plain string against "Vendido", "Devuelto" and "Anulado". It must be
     * non-null before Trip.getStatus or the passenger filters run.
     */
    private String _status;
    /**
     * Goes into the parcel as a byte, 1 or 0, and any non-zero byte reads back as true.
     */
    private boolean _canResend;
    private String  _nationality;

    public void setId(long _id) {
        this._id = _id;
    }

    public long getTripId() {
        return _tripId;
    }

    public void setTripId(long _tripId) {
        this._tripId = _tripId;
    }

    public long getExternalId() {
        return _externalId;
    }

    public void setExternalId(long _externalId) {
        this._externalId = _externalId;
    }

    public int getDniType() {
        return _dniType;
    }

    public void setDniType(int _dniType) {
        this._dniType = _dniType;
    }

    public String getDni() {
        return _dni;
    }

    public void setDni(String _dni) {
        this._dni = _dni;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String _firstName) {
        this._firstName = _firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String _lastName) {
        this._lastName = _lastName;
    }

    public void setRoundTrip(int roundTrip) {
        this._roundTrip = roundTrip;
    }

    public String getDniTypeDescription() {
        return _dniTypeDescription;
    }

    public void setDniTypeDescription(String _dniTypeDescription) {
        this._dniTypeDescription = _dniTypeDescription;
    }

    public String getSeatNumber() {
        return _seatNumber;
    }

    public void setSeatNumber(String _seatNumber) {
        this._seatNumber = _seatNumber;
    }

    public String getTicketIdentifier() {
        return _ticketIdentifier;
    }

    public void setTicketIdentifier(String _ticketIdentifier) {
        this._ticketIdentifier = _ticketIdentifier;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String _status) {
        this._status = _status;
    }

    public String getNationality() {
        return _nationality;
    }

    public void setNationality(String _nationality) {
        this._nationality = _nationality;
    }

    public boolean isCanResend() {
        return _canResend;
    }

    public void setCanResend(boolean _canResend) {
        this._canResend = _canResend;
    }

    public TripPerson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match TripPerson(Parcel) exactly. If only one side swapped the
        // _tripId and _externalId lines, the two longs would silently trade values on read.
        dest.writeLong(this._id);
        dest.writeLong(this._tripId);
        dest.writeLong(this._externalId);
        dest.writeInt(this._dniType);
        dest.writeString(this._dniTypeDescription);
        dest.writeString(this._dni);
        dest.writeString(this._firstName);
        dest.writeString(this._lastName);
        dest.writeString(this._seatNumber);
        dest.writeInt(this._roundTrip);

        dest.writeString(this._ticketNumber);
        dest.writeString(this._ticketIdentifier);
        dest.writeString(this._status);
        dest.writeByte((byte) (this._canResend ? 1 : 0));

        dest.writeString(this._nationality);
    }


    protected TripPerson(Parcel in) {
        this._id = in.readLong();
        this._tripId = in.readLong();
        this._externalId = in.readLong();
        this._dniType = in.readInt();
        this._dniTypeDescription = in.readString();
        this._dni = in.readString();
        this._firstName = in.readString();
        this._lastName = in.readString();
        this._seatNumber = in.readString();
        this._roundTrip = in.readInt();

        this._ticketNumber = in.readString();
        this._ticketIdentifier = in.readString();
        this._status = in.readString();
        this._canResend = in.readByte() != 0;

        this._nationality = in.readString();
    }

    /**
     * Trip passes this creator to createTypedArrayList, so it must stay public and static.
     */
    public static final Creator<TripPerson> CREATOR = new Creator<TripPerson>() {
        @Override
        public TripPerson createFromParcel(Parcel source) {
            return new TripPerson(source);
        }

        @Override
        public TripPerson[] newArray(int size) {
            return new TripPerson[size];
        }
    };
}
