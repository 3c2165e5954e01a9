/*
 * Carries the state built up across a search: origin and destination stops, dates, ticket count,
 * offer, chosen services and seats, passengers and contact data. It lets that state pass between
 * screens as a Parcelable. A step history sits beside the current step: set_currentStep pushes
 * each step onto _previousSteps, and setPreviousStep pops it to go back. writeToParcel and the
 * Parcel constructor share one fixed field order that includes the step history, so back
 * navigation still works after parcelling.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchModel implements Parcelable {
    private Parada _origin;
    private Parada _destiny;
    private Calendar _arriveDate;
    private Calendar _returnDate;
    private int _ticketQuantity;
    private long _offerId;
    private String _carrierId;
    private String _qualityCode;
    private List _services;
    private String _ruleRMId;
    private int _currentStep;
    private ServiceSeats _seatsGoing;
    private ServiceSeats _seatsReturn;
    private ServiceSeats _blockedSeatsGoing;
    private ServiceSeats _blockedSeatsReturn;
    private BloqueoDatos bloqueoDatos;
    /**
     * Stack of every step passed to set_currentStep, newest last, with elements as Integer. The
     * public constructor creates it empty and the Parcel constructor recreates it, so it is
     * non-null in both paths.
     */
    private ArrayList _previousSteps;
    private Double _totalPrice;
    private Offer _offer;
    private String _clientEmail;
    private String _clientPhone;
    private ArrayList _pasajeros;
    private String _sessionId;
    private SearchResult _selectedArrive;
    private SearchResult _selectedReturn;

    public String getClientEmail() {
        return _clientEmail;
    }

    public void setClientEmail(String _clientEmail) {
        this._clientEmail = _clientEmail;
    }

    public String getClientPhone() {
        return _clientPhone;
    }

    public void setClientPhone(String _clientPhone) {
        this._clientPhone = _clientPhone;
    }

    public BloqueoDatos getBloqueoDatos() {
        return bloqueoDatos;
    }

    public void setBloqueoDatos(BloqueoDatos bloqueoDatos) {
        this.bloqueoDatos = bloqueoDatos;
    }

    /**
     * Unchecked view of a raw list. writeTypedList and createTypedArrayList(Pasajero.CREATOR) only
     * work if every element is a Pasajero.
     */
    public ArrayList<Pasajero> getPasajeros() {
        return _pasajeros;
    }

    public void setPasajeros(ArrayList pasajeros) {
        this._pasajeros = pasajeros;
    }

    public SearchResult getSelectedArrive() {
        return _selectedArrive;
    }

    public void setSelectedArrive(SearchResult _selectedArrive) {
        this._selectedArrive = _selectedArrive;
    }

    public SearchResult getSelectedReturn() {
        return _selectedReturn;
    }

    public void setSelectedReturn(SearchResult _selectedReturn) {
        this._selectedReturn = _selectedReturn;
    }

    /**
     * Only the step history is initialised here; every other field starts null, 0 or false.
     */
    public SearchModel(){
        _previousSteps = new ArrayList<>();
    }

    public Parada get_origin() {
        return _origin;
    }

    public void set_origin(Parada _origin) {
        this._origin = _origin;
    }

    public Parada get_destiny() {
        return _destiny;
    }

    public void set_destiny(Parada _destiny) {
        this._destiny = _destiny;
    }

    public Calendar get_arriveDate() {
        return _arriveDate;
    }

    public void set_arriveDate(Calendar _arriveDate) {
        this._arriveDate = _arriveDate;
    }

    public Calendar get_returnDate() {
        return _returnDate;
    }

    public void set_returnDate(Calendar _returnDate) {
        this._returnDate = _returnDate;
    }

    public int get_ticketQuantity() {
        return _ticketQuantity;
    }

    public void set_ticketQuantity(int _ticketQuantity) {
        this._ticketQuantity = _ticketQuantity;
    }

    public long get_offerId() {
        return _offerId;
    }

    public void set_offerId(long _offerId) {
        this._offerId = _offerId;
    }

    public String get_carrierId() {
        return _carrierId;
    }

    public void set_carrierId(String _carrierId) {
        this._carrierId = _carrierId;
    }

    public String get_qualityCode() {
        return _qualityCode;
    }

    public void set_qualityCode(String _qualityCode) {
        this._qualityCode = _qualityCode;
    }

    /**
     * Unchecked cast of a raw list. writeStringList expects String elements.
     */
    public List<String> get_services() {
        return _services;
    }

    public void set_services(List _services) {
        this._services = _services;
    }

    public int get_currentStep() {
        return _currentStep;
    }

    /**
     * Pushes before assigning, so after this call the last element of _previousSteps equals
     * _currentStep. For example, set 1, 2, 3 gives [1, 2, 3] with current 3. Setting the same step
     * twice records it twice, so one back step then stays on it.
     */
    public void set_currentStep(int _currentStep) {
        this._previousSteps.add(_currentStep);
        this._currentStep = _currentStep;
    }

    /**
     * Drops the newest entry and makes the one below it current. Traces: [1, 2, 3] becomes [1, 2]
     * with current 2; [1] becomes [] with current 0. An empty list leaves everything unchanged.
     */
    public void setPreviousStep(){
        if (_previousSteps!=null && _previousSteps.size()>0){
            _previousSteps.remove(_previousSteps.size()-1);
            if (_previousSteps!=null && _previousSteps.size()>0)
                _currentStep = (Integer) _previousSteps.get(_previousSteps.size()-1);
            else
                _currentStep = 0;
        }

        // After the pop, step 5 is mapped to 3, but the list still ends with 5. So from [3, 4, 5,
        // 6] one back step gives current 3, and the next gives [3, 4] with current 4.
        if (_currentStep==5) _currentStep = 3;

    }

    public String getSessionId() {
        return _sessionId;
    }

    public void setSessionId(String _sessionId) {
        this._sessionId = _sessionId;
    }

    public Offer getOffer() {
        return _offer;
    }

    public void setOffer(Offer _offer) {
        this._offer = _offer;
    }

    public ServiceSeats get_seatsGoing() {
        return _seatsGoing;
    }

    public void set_seatsGoing(ServiceSeats _seatsGoing) {
        this._seatsGoing = _seatsGoing;
    }

    public ServiceSeats get_seatsReturn() {
        return _seatsReturn;
    }

    public void set_seatsReturn(ServiceSeats _seatsReturn) {
        this._seatsReturn = _seatsReturn;
    }

    public ServiceSeats get_blockedSeatsGoing() {
        return _blockedSeatsGoing;
    }

    public void set_blockedSeatsGoing(ServiceSeats _blockedSeatsGoing) {
        this._blockedSeatsGoing = _blockedSeatsGoing;
    }

    public ServiceSeats get_blockedSeatsReturn() {
        return _blockedSeatsReturn;
    }

    public void set_blockedSeatsReturn(ServiceSeats _blockedSeatsReturn) {
        this._blockedSeatsReturn = _blockedSeatsReturn;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bloqueoDatos, flags);
        dest.writeParcelable(this._origin, flags);
        dest.writeParcelable(this._destiny, flags);
        // The Calendars go through Java serialization; a null Calendar comes back as null.
        dest.writeSerializable(this._arriveDate);
        dest.writeSerializable(this._returnDate);
        dest.writeInt(this._ticketQuantity);
        dest.writeLong(this._offerId);
        dest.writeString(this._carrierId);
        dest.writeString(this._qualityCode);
        dest.writeStringList(this._services);
        dest.writeString(this._ruleRMId);
        dest.writeInt(this._currentStep);
        // The step history is written as a generic list so it survives together with _currentStep,
        // which is written separately rather than derived from it.
        dest.writeList(this._previousSteps);
        dest.writeParcelable(this._seatsGoing, flags);
        dest.writeParcelable(this._seatsReturn, flags);
        dest.writeParcelable(this._blockedSeatsGoing, flags);
        dest.writeParcelable(this._blockedSeatsReturn, flags);
        // _totalPrice is a boxed Double, so writeValue and readValue keep a null price as null.
        dest.writeValue(this._totalPrice);
        dest.writeParcelable(this._offer, flags);
        dest.writeString(this._clientEmail);
        dest.writeString(this._clientPhone);
        dest.writeTypedList(this._pasajeros);
        dest.writeString(this._sessionId);
        dest.writeParcelable(this._selectedArrive, flags);
        dest.writeParcelable(this._selectedReturn, flags);
    }

    /**
     * Mirrors writeToParcel field for field, in the same order.
     */
    protected SearchModel(Parcel in) {
        this.bloqueoDatos = in.readParcelable(BloqueoDatos.class.getClassLoader());
        this._origin = in.readParcelable(Parada.class.getClassLoader());
        this._destiny = in.readParcelable(Parada.class.getClassLoader());
        this._arriveDate = (Calendar) in.readSerializable();
        this._returnDate = (Calendar) in.readSerializable();
        this._ticketQuantity = in.readInt();
        this._offerId = in.readLong();
        this._carrierId = in.readString();
        this._qualityCode = in.readString();
        this._services = in.createStringArrayList();
        this._ruleRMId = in.readString();
        this._currentStep = in.readInt();
        // A fresh list is created first because readList only adds into an existing list; the
        // Integer class loader matches the cast in setPreviousStep.
        this._previousSteps = new ArrayList();
        in.readList(this._previousSteps, Integer.class.getClassLoader());
        this._seatsGoing = in.readParcelable(ServiceSeats.class.getClassLoader());
        this._seatsReturn = in.readParcelable(ServiceSeats.class.getClassLoader());
        this._blockedSeatsGoing = in.readParcelable(ServiceSeats.class.getClassLoader());
        this._blockedSeatsReturn = in.readParcelable(ServiceSeats.class.getClassLoader());
        this._totalPrice = (Double) in.readValue(Double.class.getClassLoader());
        this._offer = in.readParcelable(Offer.class.getClassLoader());
        this._clientEmail = in.readString();
        this._clientPhone = in.readString();
        this._pasajeros = in.createTypedArrayList(Pasajero.CREATOR);
        this._sessionId = in.readString();
        this._selectedArrive = in.readParcelable(SearchResult.class.getClassLoader());
        this._selectedReturn = in.readParcelable(SearchResult.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild the whole search state from a Parcel.
     */
    public static final Creator<SearchModel> CREATOR = new Creator<SearchModel>() {
        @Override
        public SearchModel createFromParcel(Parcel source) {
            return new SearchModel(source);
        }

        @Override
        public SearchModel[] newArray(int size) {
            return new SearchModel[size];
        }
    };
}
