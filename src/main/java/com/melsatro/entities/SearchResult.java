/*
 * Copies the display fields of a Servicio into an object that screens read through getters: id,
 * company, price, logo URL, seat quality, sale and llega Calendars, duration, discount,
 * international flag and service code. Instances come either from the Servicio constructor or from
 * a Parcel via CREATOR, and writeToParcel and the Parcel constructor share one field order. Two
 * fields are not taken from Servicio: _ticketId is only carried through parcelling, and
 * previousSelectionChanged is set only through its setter.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One service shown in search results, built from a Servicio and parcelled between screens.
 */
public class SearchResult implements Parcelable {
    private long _id;
    private String _companyName;
    private float _price;
    private String _urlLogo;
    private String _seatQuality;
    private String _seatQualityDescription;
    private String serviceCode;
    /**
     * Written with writeStringList and read with createStringArrayList, so its elements must be
     * Strings.
     */
    private ArrayList _serviceQualities;
    private Calendar sale;
    private Calendar llega;
    private long _ticketId;
    private boolean previousSelectionChanged;
    private String duracion;
    private boolean _internacional;
    private ServicioDescuento descuento;


    public long getId() {
        return _id;
    }

    public String getCompanyName() {
        return _companyName;
    }

    public Calendar getLlega() {
        return llega;
    }

    public Calendar getSale() {
        return sale;
    }

    public String getSeatQuality() {
        return _seatQuality;
    }

    public ArrayList getServiceQualities() {
        return _serviceQualities;
    }

    public String getURLLogo() {
        return _urlLogo;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    /**
     * Every display field is copied from the Servicio; _ticketId and previousSelectionChanged keep
     * their defaults of 0 and false.
     */
    public SearchResult(Servicio servicio) {
        this._id = servicio.getIdServicio();
        this._companyName = servicio.getDescripcionTransporte();
        this._price = servicio.getTarifa();
        this._urlLogo = servicio.getUrlLogo();
        this._seatQuality = servicio.getCodigoCalidad();
        this._serviceQualities = servicio.getCalidades();
        this.sale = servicio.getSale();
        this.llega = servicio.getLlega();
        this.duracion = servicio.getDuracion();
        this._seatQualityDescription = servicio.getCalidad();
        this.descuento = servicio.getDescuento();
        this._internacional = servicio.isInternacional();
        this.serviceCode = servicio.getCodigoServicio();
    }

    public String getDuracion() { return duracion; }

    public String getSeatQualityDescription() {
        return _seatQualityDescription;
    }

    public ServicioDescuento getDescuento() {
        return descuento;
    }

    /**
     * The flag has no getter here; it is only stored and carried through writeToParcel and the
     * Parcel constructor.
     */
    public void setPreviousSelectionChanged(boolean changed){
        previousSelectionChanged = changed;
    }

    public boolean isInternacional(){
        return _internacional;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeString(this._companyName);
        dest.writeString(this._urlLogo);
        dest.writeFloat(this._price);
        dest.writeSerializable(this.llega);
        dest.writeSerializable(this.sale);
        dest.writeString(this.duracion);
        dest.writeParcelable(this.descuento, flags);
        // Each boolean is one byte, 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        dest.writeByte((byte)(this._internacional ? 1:0 ));
        dest.writeByte((byte)(this.previousSelectionChanged ? 1:0 ));
        dest.writeLong(this._ticketId);
        dest.writeString(this._seatQuality);
        dest.writeString(this._seatQualityDescription);
        dest.writeStringList(this._serviceQualities);
        dest.writeString(this.serviceCode);
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it; the Servicio constructor is
     * not involved on this path.
     */
    protected SearchResult(Parcel in) {
        this._id = in.readLong();
        this._companyName = in.readString();
        this._urlLogo = in.readString();
        this._price = in.readFloat();
        this.llega = (Calendar) in.readSerializable();
        this.sale = (Calendar) in.readSerializable();
        this.duracion = in.readString();
        this.descuento = in.readParcelable(ServicioDescuento.class.getClassLoader());
        this._internacional = in.readByte()!=0;
        this.previousSelectionChanged = in.readByte()!=0;
        this._ticketId = in.readLong();
        this._seatQuality = in.readString();
        this._seatQualityDescription = in.readString();
        this._serviceQualities = in.createStringArrayList();
        this.serviceCode = in.readString();

    }

    /**
     * Android rebuilds instances through this creator when a SearchResult is taken from an Intent
     * or Bundle.
     */
    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
