/*
 * Holds one purchased trip: its route stops, departure and arrival times, company image, payment
 * codes, refund and e-ticket flags, and the list of TripPerson passengers. The status string of
 * each passenger drives getStatus, getActivePassengers and getResendPassengers, which all walk the
 * shared _passengers list, so that list must be set before any of them is called. Trip moves
 * between Android components as a Parcel: writeToParcel and the Parcel constructor must keep the
 * same field order, and the static CREATOR is what the platform uses to rebuild it.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Trip implements Parcelable {
    private long _id;
    private long _ticketId;
    /**
     * Stops are Parcelable: they are written with writeParcelable and read back with the Parada
     * class loader.
     */
    private Parada _departurePlace;
    private Parada _arrivalPlace;
    /**
     * Calendars go into the parcel through Java serialization with writeSerializable and are cast
     * back to Calendar on read.
     */
    private Calendar _departureDate;
    private Calendar _arrivalDate;
    private CompanyImage _companyImage;
    private String _companyImageURL;
    private long _serviceId;
    private String _quality;
    private String _mercadoPagoCode;
    private String _transactionId;
    /**
     * Booleans go into the parcel as one byte, 1 or 0, and any non-zero byte reads back as true.
     */
    private boolean _refundEnabled;
    private boolean _acceptEticket;

    /**
     * Raw List: setPassengers accepts any list, but every read path treats its elements as
     * TripPerson, so only TripPerson items may be stored.
     */
    private List _passengers;

    public Trip() {}

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public long getTicketId() {
        return _ticketId;
    }

    public void setTicketId(long _ticketId) {
        this._ticketId = _ticketId;
    }

    public Parada getDeparturePlace() {
        return _departurePlace;
    }

    public void setDeparturePlace(Parada _departurePlace) {
        this._departurePlace = _departurePlace;
    }

    public Parada getArrivalPlace() {
        return _arrivalPlace;
    }

    public void setArrivalPlace(Parada _arrivalPlace) {
        this._arrivalPlace = _arrivalPlace;
    }

    public Calendar getDepartureDate() {
        return _departureDate;
    }

    public void setDepartureDate(Calendar _departureDate) {
        this._departureDate = _departureDate;
    }

    public Calendar getArrivalDate() {
        return _arrivalDate;
    }

    public void setArrivalDate(Calendar _arrivalDate) {
        this._arrivalDate = _arrivalDate;
    }

    public CompanyImage getCompanyImage() {
        return _companyImage;
    }

    public void setCompanyImage(CompanyImage image) {
        this._companyImage = image;
    }

    public String getCompanyImageURL() {
        return _companyImageURL;
    }

    public void setCompanyImageURL(String image) {
        this._companyImageURL = image;
    }

    public long getServiceId() {
        return _serviceId;
    }

    public void setServiceId(long _serviceId) {
        this._serviceId = _serviceId;
    }

    public String getQuality() {
        return _quality;
    }

    public void setQuality(String _quality) {
        this._quality = _quality;
    }

    // Any sold passenger makes the trip "Vendido"; otherwise refunds win over cancellations.
    public String getStatus() {
        // areDevueltos records a "Devuelto" passenger. Because of the early return below, a trip with
        // a sold passenger and refunded ones is still reported as "Vendido".
        boolean areDevueltos = false;
        // A passenger whose status matches none of the three cases is skipped. With an empty list,
        // or only such passengers, both flags stay false and the method returns null.
        boolean areAnulados = false;
        for (Iterator<TripPerson> it = _passengers.iterator(); it.hasNext(); ) {
            TripPerson tripPerson = it.next();
            // A switch on a null String throws NullPointerException, so every passenger status
            // must be non-null here.
            switch (tripPerson.getStatus()) {
                case "Vendido":
                    return "Vendido";
                case "Devuelto":
                    areDevueltos = true;
                    break;
                case "Anulado":
                    areAnulados = true;
                    break;
            }
        }

        if (areDevueltos)
            return "Devuelto";
        if (areAnulados) {
            return "Anulado";
        }
        return null;
    }

    public String getMercadoPagoCode() {
        return _mercadoPagoCode;
    }

    public void setMercadoPagoCode(String _mercadoPagoCode) {
        this._mercadoPagoCode = _mercadoPagoCode;
    }

    public void setTransactionId(String _transactionId) {
        this._transactionId = _transactionId;
    }

    public boolean getRefundEnabled() {
        return _refundEnabled;
    }

    public void setRefundEnabled(boolean _refundEnabled) {
        this._refundEnabled = _refundEnabled;
    }

    public boolean getAcceptEticket() {
        return _acceptEticket;
    }

    public void setAcceptEticket(boolean _acceptEticket) {
        this._acceptEticket = _acceptEticket;
    }

    public List<TripPerson> getPassengers() {
        return _passengers;
    }

    public void setPassengers(List _passengers) {
        this._passengers = _passengers;
    }

    /**
     * Builds a fresh list on each call and keeps passenger order; statuses Vendido, Anulado,
     * Vendido yield the first and third passengers. Adding to or removing from the result leaves
     * _passengers unchanged.
     */
    public List<TripPerson> getActivePassengers() {
        List results = new ArrayList();

        for (Iterator it = getPassengers().iterator(); it.hasNext(); ) {
            TripPerson tripPerson = (TripPerson) it.next();
            if (tripPerson.getStatus().equals("Vendido"))
                results.add(tripPerson);
        }
        return results;
    }

    /**
     * Narrows the active set further: a passenger must be "Vendido" and also flagged by
     * setCanResend(true). A sold passenger whose canResend is false is left out.
     */
    public List<TripPerson> getResendPassengers() {
        List results = new ArrayList();

        for (Iterator it = getPassengers().iterator(); it.hasNext(); ) {
            TripPerson tripPerson = (TripPerson) it.next();
            if (tripPerson.getStatus().equals("Vendido") && tripPerson.isCanResend())
                results.add(tripPerson);
        }
        return results;
    }


    /**
     * Passes arrival first and departure second to DateUtils.getDurationText;
     * Voucher.getDurationText uses the same order.
     */
    public String getDurationText() {
        return DateUtils.getDurationText(this._arrivalDate, this._departureDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. Each write pairs with the read at the same position
        // in Trip(Parcel), so inserting or reordering a field on one side only shifts every later
        // read onto the wrong value.
        dest.writeLong(this._id);
        dest.writeLong(this._ticketId);
        dest.writeParcelable(this._departurePlace, flags);
        dest.writeParcelable(this._arrivalPlace, flags);
        dest.writeSerializable(this._departureDate);
        dest.writeSerializable(this._arrivalDate);
        dest.writeParcelable(this._companyImage, flags);
        dest.writeString(this._companyImageURL);
        dest.writeLong(this._serviceId);
        dest.writeString(this._quality);
        dest.writeString(this._mercadoPagoCode);
        dest.writeString(this._transactionId);
        dest.writeByte((byte) (this._refundEnabled ? 1 : 0));
        dest.writeByte((byte) (this._acceptEticket ? 1 : 0));
        // Written as a typed list so the constructor can rebuild it with TripPerson.CREATOR.
        dest.writeTypedList(this._passengers);
    }

    protected Trip(Parcel in) {
        this._id = in.readLong();
        this._ticketId = in.readLong();
        this._departurePlace = in.readParcelable(Parada.class.getClassLoader());
        this._arrivalPlace = in.readParcelable(Parada.class.getClassLoader());
        this._departureDate = (Calendar) in.readSerializable();
        this._arrivalDate = (Calendar) in.readSerializable();
        this._companyImage = in.readParcelable(CompanyImage.class.getClassLoader());
        this._companyImageURL = in.readString();
        this._serviceId = in.readLong();
        this._quality = in.readString();
        this._mercadoPagoCode = in.readString();
        this._transactionId = in.readString();
        this._refundEnabled = in.readByte() != 0;
        this._acceptEticket = in.readByte() != 0;
        // createTypedArrayList builds an ArrayList, so after unparceling _passengers is an
        // ArrayList of TripPerson, whatever list type was set before.
        this._passengers = in.createTypedArrayList(TripPerson.CREATOR);
    }

    /**
     * The platform uses this to rebuild a Trip from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel source) {
            return new Trip(source);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };
}
