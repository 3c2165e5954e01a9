/*
 * Holds a stop's code, place names, list position, last search time and coordinates. It is
 * parcelled field by field, matched against filter text through a normalized description, and
 * ordered by compareTo.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.utils.TextUtils;

/**
 * A bus stop. Sorted like the stored list: by orden, then by descripcion.
 */
public class Parada implements Parcelable, Comparable<Parada> {
    private long id;
    private String codigo;
    private String descripcion;
    private String partido;
    private String provincia;
    private String pais;
    /**
     * Primary sort key: a lower orden comes first.
     */
    private int orden;
    private long lastSearch;
    private double latitude;
    private double longitude;

    public Parada() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPartido() {
        return partido;
    }

    public void setPartido(String partido) {
        this.partido = partido;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public long getLastSearch() {
        return lastSearch;
    }

    public void setLastSearch(long lastSearch) {
        this.lastSearch = lastSearch;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The description lower-cased and without accents, to match a filter text prepared the same
     * way.
     */
    public String getFiltrableDescription() {
        // Lower-cases before removing accents, and a null description becomes "", so this never
        // passes null to removeAccents.
        return TextUtils.removeAccents(descripcion == null ? "" : descripcion.toLowerCase(), true);
    }

    @Override
    public int compareTo(Parada other) {
        // Uses explicit -1 and 1 rather than subtracting the two values, so extreme orden values
        // cannot overflow; for example, orden 1 against 3 gives -1, and the first stop sorts
        // earlier.
        if (orden != other.orden) {
            return orden < other.orden ? -1 : 1;
        }
        // Null descriptions compare as "", so they sort first within the same orden; the
        // comparison ignores case, so "Retiro" against "RETIRO" gives 0.
        String a = descripcion == null ? "" : descripcion;
        String b = other.descripcion == null ? "" : other.descripcion;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten fields whose order and types the Parcel constructor must mirror exactly.
        dest.writeLong(id);
        dest.writeString(codigo);
        dest.writeString(descripcion);
        dest.writeString(partido);
        dest.writeString(provincia);
        dest.writeString(pais);
        dest.writeInt(orden);
        dest.writeLong(lastSearch);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Reads in the same order and with the same widths as writeToParcel; a single mismatch shifts
     * every later field.
     */
    protected Parada(Parcel in) {
        id = in.readLong();
        codigo = in.readString();
        descripcion = in.readString();
        partido = in.readString();
        provincia = in.readString();
        pais = in.readString();
        orden = in.readInt();
        lastSearch = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<Parada> CREATOR = new Creator<Parada>() {
        @Override
        public Parada createFromParcel(Parcel in) {
            return new Parada(in);
        }

        @Override
        public Parada[] newArray(int size) {
            return new Parada[size];
        }
    };
}
