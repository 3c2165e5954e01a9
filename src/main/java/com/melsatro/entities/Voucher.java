/*
 * Holds a voucher's data: origin and destination descriptions, region names and coordinates,
 * departure and arrival times, company, passenger name, quality text, seat, payment number, logo
 * URL, a set of monetary amounts stored as doubles, a company image and a session id. It has no
 * logic beyond storage and a duration text delegated to DateUtils. writeToParcel and the Parcel
 * constructor walk the fields in one fixed order, and CREATOR rebuilds instances from that order.
 * Several fields have setters only and leave the object solely through the parcel.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.utils.DateUtils;

import java.util.Calendar;

public class Voucher implements Parcelable {

    /**
     * Set only through setIdentificador. With no getter, it leaves this object only via the
     * parcel.
     */
    private String _identificador;

    /**
     * Origin and destination each use the same six-field layout: description, partido, province,
     * country, latitude and longitude. Only the descriptions have getters.
     */
    private String _origenDescrip;
    private String _origenPartido;
    private String _origenProvincia;
    private String _origenPais;
    /**
     * Coordinates are plain doubles, so a voucher whose coordinates were never set carries 0.0 for
     * both.
     */
    private double _origenLatitud;
    private double _origenLongitud;
    private String _destinoDescrip;
    private String _destinoPartido;
    private String _destinoProvincia;
    private String _destinoPais;
    private double _destinoLatitud;
    private double _destinoLongitud;
    /**
     * Stored as Calendar objects and parceled through Java serialization, then cast back on read.
     * getDurationText passes these two to DateUtils.
     */
    private Calendar _fechaHoraPartida;
    private Calendar _fechaHoraArribo;
    private String _empresa;
    private String _pasajeroApellido;
    private String _pasajeroNombre;
    private String _descripCalidad;
    private String _asiento;
    private String _nroMercadoPago;
    private String _url_Logo;
    /**
     * Each amount is set on its own, and nothing here derives one from another, so _totalADevolver
     * holds whatever the caller stored.
     */
    private double _importeVendido;
    private double _cargoPorTransaccion;
    private double _percepcionImpositiva;
    /**
     * The class never computes _retencionValor from _retencionPorcentaje; callers set each one
     * separately.
     */
    private double _retencionPorcentaje;
    private double _retencionValor;
    private double _costoAdministrativo;
    private double _totalADevolver;

    /**
     * Has a getter but no setter, so only the Parcel constructor assigns it. A Voucher made with
     * the no-argument constructor returns null from getCompanyImage.
     */
    private CompanyImage _companyImage;

    /**
     * The session id travels with the voucher through the parcel and is the last field written and
     * read.
     */
    private String _userSessionId;

    public void setIdentificador(String Identificador) {
        this._identificador = Identificador;
    }

    public String getOrigenDescrip() {
        return _origenDescrip;
    }

    public void setOrigenDescrip(String origenDescrip) {
        this._origenDescrip = origenDescrip;
    }

    public void setOrigenPartido(String origenPartido) {
        this._origenPartido = origenPartido;
    }

    public void setOrigenProvincia(String origenProvincia) {
        this._origenProvincia = origenProvincia;
    }

    public void setOrigenPais(String origenPais) {
        this._origenPais = origenPais;
    }

    public void setOrigenLatitud(double origenLatitud) {
        this._origenLatitud = origenLatitud;
    }

    public void setOrigenLongitud(double origenLongitud) {
        this._origenLongitud = origenLongitud;
    }

    public String getDestinoDescrip() {
        return _destinoDescrip;
    }

    public void setDestinoDescrip(String destinoDescrip) {
        this._destinoDescrip = destinoDescrip;
    }

    public void setDestinoPartido(String destinoPartido) {
        this._destinoPartido = destinoPartido;
    }

    public void setDestinoProvincia(String destinoProvincia) {
        this._destinoProvincia = destinoProvincia;
    }

    public void setDestinoPais(String destinoPais) {
        this._destinoPais = destinoPais;
    }

    public void setDestinoLatitud(double destinoLatitud) {
        this._destinoLatitud = destinoLatitud;
    }

    public void setDestinoLongitud(double destinoLongitud) {
        this._destinoLongitud = destinoLongitud;
    }

    public Calendar getFechaHoraPartida() {
        return _fechaHoraPartida;
    }

    public void setFechaHoraPartida(Calendar fechaHoraPartida) {
        this._fechaHoraPartida = fechaHoraPartida;
    }

    public Calendar getFechaHoraArribo() {
        return _fechaHoraArribo;
    }

    public void setFechaHoraArribo(Calendar fechaHoraArribo) {
        this._fechaHoraArribo = fechaHoraArribo;
    }

    public void setEmpresa(String empresa) {
        this._empresa = empresa;
    }

    public void setUrl_Logo(String Url_logo) {
        this._url_Logo = Url_logo;
    }

    public String getPasajeroApellido() {
        return _pasajeroApellido;
    }

    public void setPasajeroApellido(String pasajeroApellido) {
        this._pasajeroApellido = pasajeroApellido;
    }

    public String getPasajeroNombre() {
        return _pasajeroNombre;
    }

    public void setPasajeroNombre(String pasajeroNombre) {
        this._pasajeroNombre = pasajeroNombre;
    }

    public String getDescripCalidad() {
        return _descripCalidad;
    }

    public void setDescripCalidad(String descripCalidad) {
        this._descripCalidad = descripCalidad;
    }

    public String getAsiento() {
        return _asiento;
    }

    public void setAsiento(String asiento) {
        this._asiento = asiento;
    }

    public String getNroMercadoPago() {
        return _nroMercadoPago;
    }

    public void setNroMercadoPago(String nroMercadoPago) {
        this._nroMercadoPago = nroMercadoPago;
    }

    public double getImporteVendido() {
        return _importeVendido;
    }

    public void setImporteVendido(double importeVendido) {
        this._importeVendido = importeVendido;
    }

    public double getCargoPorTransaccion() {
        return _cargoPorTransaccion;
    }

    public void setCargoPorTransaccion(double cargoPorTransaccion) {
        this._cargoPorTransaccion = cargoPorTransaccion;
    }

    public double getPercepcionImpositiva() {
        return _percepcionImpositiva;
    }

    public void setPercepcionImpositiva(double percepcionImpositiva) {
        this._percepcionImpositiva = percepcionImpositiva;
    }

    public double getRetencionPorcentaje() {
        return _retencionPorcentaje;
    }

    public void setRetencionPorcentaje(double retencionPorcentaje) {
        this._retencionPorcentaje = retencionPorcentaje;
    }

    public double getRetencionValor() {
        return _retencionValor;
    }

    public void setRetencionValor(double valor) {
        this._retencionValor = valor;
    }

    public double getCostoAdministrativo() {
        return _costoAdministrativo;
    }

    public void setCostoAdministrativo(double costoAdministrativo) {
        this._costoAdministrativo = costoAdministrativo;
    }

    public double getTotalADevolver() {
        return _totalADevolver;
    }

    public void setTotalADevolver(double totalADevolver) {
        this._totalADevolver = totalADevolver;
    }


    public CompanyImage getCompanyImage() {
        return _companyImage;
    }

    public String getUserSessionId() {
        return _userSessionId;
    }

    public void setUserSessionId(String _userSessionId) {
        this._userSessionId = _userSessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read at the same position in Voucher(Parcel). Adding a field
        // means inserting it at the matching spot on both sides, or every later value shifts.
        dest.writeString(this._identificador);
        dest.writeString(this._origenDescrip);
        dest.writeString(this._origenPartido);
        dest.writeString(this._origenProvincia);
        dest.writeString(this._origenPais);
        // Latitude is written before longitude for both origin and destination, and the
        // constructor reads them back in that order.
        dest.writeDouble(this._origenLatitud);
        dest.writeDouble(this._origenLongitud);
        dest.writeString(this._destinoDescrip);
        dest.writeString(this._destinoPartido);
        dest.writeString(this._destinoProvincia);
        dest.writeString(this._destinoPais);
        dest.writeDouble(this._destinoLatitud);
        dest.writeDouble(this._destinoLongitud);
        dest.writeSerializable(this._fechaHoraPartida);
        dest.writeSerializable(this._fechaHoraArribo);
        dest.writeString(this._empresa);
        dest.writeString(this._pasajeroApellido);
        dest.writeString(this._pasajeroNombre);
        dest.writeString(this._descripCalidad);
        dest.writeString(this._asiento);
        dest.writeString(this._nroMercadoPago);
        dest.writeString(this._url_Logo);
        // The seven amounts follow the logo URL in declaration order, from _importeVendido to
        // _totalADevolver. If only one side swapped two of these doubles, they would silently
        // trade values.
        dest.writeDouble(this._importeVendido);
        dest.writeDouble(this._cargoPorTransaccion);
        dest.writeDouble(this._percepcionImpositiva);
        dest.writeDouble(this._retencionPorcentaje);
        dest.writeDouble(this._retencionValor);
        dest.writeDouble(this._costoAdministrativo);
        dest.writeDouble(this._totalADevolver);
        // The image is written with writeParcelable and read with the CompanyImage class loader.
        dest.writeParcelable(this._companyImage, flags);
        dest.writeString(this._userSessionId);
    }

    public Voucher() {
    }

    /**
     * Rebuilds a voucher by reading every field in the order writeToParcel wrote them; the
     * Calendars come back by casting readSerializable.
     */
    protected Voucher(Parcel in) {
        this._identificador = in.readString();
        this._origenDescrip = in.readString();
        this._origenPartido = in.readString();
        this._origenProvincia = in.readString();
        this._origenPais = in.readString();
        this._origenLatitud = in.readDouble();
        this._origenLongitud = in.readDouble();
        this._destinoDescrip = in.readString();
        this._destinoPartido = in.readString();
        this._destinoProvincia = in.readString();
        this._destinoPais = in.readString();
        this._destinoLatitud = in.readDouble();
        this._destinoLongitud = in.readDouble();
        this._fechaHoraPartida = (Calendar) in.readSerializable();
        this._fechaHoraArribo = (Calendar) in.readSerializable();
        this._empresa = in.readString();
        this._pasajeroApellido = in.readString();
        this._pasajeroNombre = in.readString();
        this._descripCalidad = in.readString();
        this._asiento = in.readString();
        this._nroMercadoPago = in.readString();
        this._url_Logo = in.readString();
        this._importeVendido = in.readDouble();
        this._cargoPorTransaccion = in.readDouble();
        this._percepcionImpositiva = in.readDouble();
        this._retencionPorcentaje = in.readDouble();
        this._retencionValor = in.readDouble();
        this._costoAdministrativo = in.readDouble();
        this._totalADevolver = in.readDouble();
        this._companyImage = in.readParcelable(CompanyImage.class.getClassLoader());
        this._userSessionId = in.readString();
    }

    /**
     * The platform uses this creator to unparcel a Voucher; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel source) {
            return new Voucher(source);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    /**
     * Arrival comes first and departure second in the call, the same order Trip uses, so both
     * classes get their duration text the same way.
     */
    public String getDurationText() {
        return DateUtils.getDurationText(this._fechaHoraArribo, this._fechaHoraPartida);
    }
}
