/*
 * Holds one travel service as a bag of fields (identifiers, codes, departure and arrival
 * Calendars, addresses, transport data, free seats, fare, quality strings, an optional
 * ServicioDescuento and display flags) read and written through getters and setters. It implements
 * Parcelable so an instance can be carried in an Android Parcel: writeToParcel writes every field
 * in one fixed sequence and the protected Parcel constructor reads them back in exactly that
 * sequence, with CREATOR calling that constructor. getUrlLogo is the only accessor that computes
 * its result instead of returning a field.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class Servicio implements Parcelable {

    /**
     * Android rebuilds instances through this static field; createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates an array whose slots stay null.
     */
    public static final Creator<Servicio> CREATOR = new Creator<Servicio>() {
        @Override
        public Servicio createFromParcel(Parcel source) {
            return new Servicio(source);
        }

        @Override
        public Servicio[] newArray(int size) {
            return new Servicio[size];
        }
    };
    private long id;
    private long idServicio;
    private String empresa;
    private String codigoServicio;
    private Calendar fechaCabecera;
    private Calendar sale;
    private Calendar llega;
    private String codigoOrigen;
    private String codigoDestino;
    private long idOrigen;
    private long idDestino;
    private String codigoOrigenRemoto;
    private String codigoDestinoRemoto;
    private String direccionOrigen;
    private String direccionDestino;
    private int idTransporte;
    private String codigoTransporte;
    private String descripcionTransporte;
    private int libres;
    private float tarifa;
    private long idEmpresa;
    private String duracion;
    private String calidad;
    /**
     * Raw list of quality entries; writeToParcel sends it as a list of strings, so after a round
     * trip it holds String objects.
     */
    private ArrayList calidades;
    /**
     * Optional discount data; it may stay null, and the parcel code writes and restores null as
     * well.
     */
    private ServicioDescuento descuento;
    private boolean mostrarDescuentos;
    private String textoMostrarDescuentos;
    private boolean internacional;
    /**
     * Explicit logo address; when null or empty, getUrlLogo derives one from codigoTransporte
     * instead.
     */
    private String urlLogo;
    private String codigoCalidad;
    private boolean aceptaEfectivo;
    private boolean aceptaETicket;
    private String interfases;

    public String getCodigoCalidad() {
        return codigoCalidad;
    }

    public void setCodigoCalidad(String codigoCalidad) {
        this.codigoCalidad = codigoCalidad;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(long idServicio) {
        this.idServicio = idServicio;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getCodigoServicio() {
        return codigoServicio;
    }

    public void setCodigoServicio(String codigoServicio) {
        this.codigoServicio = codigoServicio;
    }

    public void setFechaCabecera(Calendar fechaCabecera) {
        this.fechaCabecera = fechaCabecera;
    }

    public Calendar getSale() {
        return sale;
    }

    public void setSale(Calendar sale) {
        this.sale = sale;
    }

    public Calendar getLlega() {
        return llega;
    }

    public void setLlega(Calendar llega) {
        this.llega = llega;
    }

    public void setCodigoOrigen(String codigoOrigen) {
        this.codigoOrigen = codigoOrigen;
    }

    public void setCodigoDestino(String codigoDestino) {
        this.codigoDestino = codigoDestino;
    }

    public void setIdOrigen(long idOrigen) {
        this.idOrigen = idOrigen;
    }

    public void setIdDestino(long idDestino) {
        this.idDestino = idDestino;
    }

    public String getDireccionOrigen() {
        return direccionOrigen;
    }

    public void setDireccionOrigen(String direccionOrigen) {
        this.direccionOrigen = direccionOrigen;
    }

    public String getDireccionDestino() {
        return direccionDestino;
    }

    public void setDireccionDestino(String direccionDestino) {
        this.direccionDestino = direccionDestino;
    }

    public void setIdTransporte(int idTransporte) {
        this.idTransporte = idTransporte;
    }

    public String getCodigoTransporte() {
        return codigoTransporte;
    }

    public void setCodigoTransporte(String codigoTransporte) {
        this.codigoTransporte = codigoTransporte;
    }

    public String getDescripcionTransporte() {
        return descripcionTransporte;
    }

    public void setDescripcionTransporte(String descripcionTransporte) {
        this.descripcionTransporte = descripcionTransporte;
    }

    public int getLibres() {
        return libres;
    }

    public void setLibres(int libres) {
        this.libres = libres;
    }

    public float getTarifa() {
        return tarifa;
    }

    public void setTarifa(float tarifa) {
        this.tarifa = tarifa;
    }

    public void setIdEmpresa(long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public String getCalidad() {
        return calidad;
    }

    public void setCalidad(String calidad) {
        this.calidad = calidad;
    }

    public ArrayList getCalidades() {
        return calidades;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getCalidades.
     */
    public void setCalidades(ArrayList calidades) {
        this.calidades = calidades;
    }

    /**
     * Leaves every field at its Java default (0, false or null) until the setters fill it in.
     */
    public Servicio() {
    }

    public boolean getMostrarDescuentos() {
        return mostrarDescuentos;
    }

    public void setMostrarDescuentos(boolean mostrarDescuentos) {
        this.mostrarDescuentos = mostrarDescuentos;
    }

    public String getTextoMostrarDescuentos() {
        return this.textoMostrarDescuentos;
    }

    public void setTextoMostrarDescuentos(String textoMostrarDescuentos) {
        this.textoMostrarDescuentos = textoMostrarDescuentos;
    }

    public ServicioDescuento getDescuento() {
        return descuento;
    }

    public void setDescuento(ServicioDescuento descuento) {
        this.descuento = descuento;
    }

    public boolean isInternacional() {
        return internacional;
    }

    public void setInternacional(boolean internacional) {
        this.internacional = internacional;
    }

    // Without an explicit logo, the logo is built from the transport code
    public String getUrlLogo() {
        // TextUtils.isEmpty is true for both null and "", so either case falls through to the
        // template; there codigoTransporte is inserted with %s, which turns a null code into the
        // text "null" inside the returned address.
        return !TextUtils.isEmpty(urlLogo)
                ? urlLogo
                : String.format("https://www.tickets.example/img/emp/e_%s.gif", codigoTransporte);
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public boolean isAceptaETicket() {
        return aceptaETicket;
    }

    public void setAceptaETicket(boolean aceptaETicket) {
        this.aceptaETicket = aceptaETicket;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format: the Parcel constructor reads field by
        // field in the same sequence, so adding, removing or moving one write without the matching
        // read shifts every later value.
        dest.writeLong(this.id);
        dest.writeLong(this.idServicio);
        dest.writeString(this.empresa);
        dest.writeString(this.codigoServicio);
        // The three Calendars go through Java serialization; a null Calendar is written as null
        // and read back as null.
        dest.writeSerializable(this.fechaCabecera);
        dest.writeSerializable(this.sale);
        dest.writeSerializable(this.llega);
        dest.writeString(this.codigoOrigen);
        dest.writeString(this.codigoDestino);
        dest.writeLong(this.idOrigen);
        dest.writeLong(this.idDestino);
        dest.writeString(this.codigoOrigenRemoto);
        dest.writeString(this.codigoDestinoRemoto);
        dest.writeString(this.direccionOrigen);
        dest.writeString(this.direccionDestino);
        dest.writeInt(this.idTransporte);
        dest.writeString(this.codigoTransporte);
        dest.writeString(this.descripcionTransporte);
        dest.writeInt(this.libres);
        dest.writeFloat(this.tarifa);
        dest.writeLong(this.idEmpresa);
        dest.writeString(this.duracion);
        dest.writeString(this.calidad);
        // Written with writeStringList and read with createStringArrayList; a null list travels as
        // a -1 length and comes back null.
        dest.writeStringList(this.calidades);
        // writeParcelable records the class name before the contents, or a null marker when
        // descuento is null.
        dest.writeParcelable(this.descuento, flags);
        // Booleans travel as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.mostrarDescuentos ? (byte) 1 : (byte) 0);
        dest.writeString(this.textoMostrarDescuentos);
        dest.writeByte(this.internacional ? (byte) 1 : (byte) 0);
        dest.writeString(this.urlLogo);
        dest.writeString(this.codigoCalidad);
        dest.writeByte(this.aceptaEfectivo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.aceptaETicket ? (byte) 1 : (byte) 0);
        dest.writeString(this.interfases);
    }

    /**
     * Mirrors writeToParcel read for read, so it only works on data produced by that method.
     */
    protected Servicio(Parcel in) {
        this.id = in.readLong();
        this.idServicio = in.readLong();
        this.empresa = in.readString();
        this.codigoServicio = in.readString();
        this.fechaCabecera = (Calendar) in.readSerializable();
        this.sale = (Calendar) in.readSerializable();
        this.llega = (Calendar) in.readSerializable();
        this.codigoOrigen = in.readString();
        this.codigoDestino = in.readString();
        this.idOrigen = in.readLong();
        this.idDestino = in.readLong();
        this.codigoOrigenRemoto = in.readString();
        this.codigoDestinoRemoto = in.readString();
        this.direccionOrigen = in.readString();
        this.direccionDestino = in.readString();
        this.idTransporte = in.readInt();
        this.codigoTransporte = in.readString();
        this.descripcionTransporte = in.readString();
        this.libres = in.readInt();
        this.tarifa = in.readFloat();
        this.idEmpresa = in.readLong();
        this.duracion = in.readString();
        this.calidad = in.readString();
        this.calidades = in.createStringArrayList();
        // Passes ServicioDescuento's class loader so the class name written by writeParcelable can
        // be resolved.
        this.descuento = in.readParcelable(ServicioDescuento.class.getClassLoader());
        this.mostrarDescuentos = in.readByte() != 0;
        this.textoMostrarDescuentos = in.readString();
        this.internacional = in.readByte() != 0;
        this.urlLogo = in.readString();
        this.codigoCalidad = in.readString();
        this.aceptaEfectivo = in.readByte() != 0;
        this.aceptaETicket = in.readByte() != 0;
        this.interfases = in.readString();
    }

    public void setInterfases(String interfases) {
        this.interfases = interfases;
    }
}
