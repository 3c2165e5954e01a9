/*
 * Describes a comunidad entry with identifiers, code, importePorcentaje and valor numbers, a list
 * of CampoValidacion rules and a TipoDescuento, and carries all of it except idAiV through an
 * Android Parcel. Each nullable field is preceded by a presence byte, 0 for null and 1 for
 * present, and the Parcel constructor consumes the fields in the same order writeToParcel produces
 * them. toString yields descripcion, so the object prints as its description text.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Comunidad implements Parcelable {
    private Integer id;
    private String descripcion;
    private String codigo;
    private Integer importePorcentaje;
    private Integer valor;
    private String idCode;
    private List camposValidacion = new ArrayList();
    private TipoDescuento tipoDescuento;
    private Integer idComunidad;

    /**
     * Not part of the parcel, so it is null on any instance rebuilt by CREATOR.
     */
    private Integer idAiV;

    public Comunidad() {
    }

    protected Comunidad(Parcel in) {
        // Reads mirror writeToParcel in this order: id, descripcion, codigo, importePorcentaje,
        // valor, idCode, idComunidad, camposValidacion, tipoDescuento, with a flag byte before
        // each nullable entry.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        descripcion = in.readString();
        codigo = in.readString();

        if (in.readByte() == 0) {
            importePorcentaje = null;
        } else {
            importePorcentaje = in.readInt();
        }

        if (in.readByte() == 0) {
            valor = null;
        } else {
            valor = in.readInt();
        }

        idCode = in.readString();

        if (in.readByte() == 0) {
            idComunidad = null;
        } else {
            idComunidad = in.readInt();
        }

        // With flag 0 the list is dropped to null; otherwise readTypedList fills the list created
        // by the field initializer.
        if (in.readByte() == 0) {
            camposValidacion = null;
        } else {
            in.readTypedList(camposValidacion, CampoValidacion.CREATOR);
        }

        if (in.readByte() == 0) {
            tipoDescuento = null;
        } else {
            // Rebuilt from its ordinal, so PorPasajero is 0 and PorCompra is 1; reordering or
            // inserting constants changes how existing parcels decode, and a value past the last
            // constant throws ArrayIndexOutOfBoundsException.
            tipoDescuento = TipoDescuento.values()[in.readInt()];
        }
    }

    public static final Creator<Comunidad> CREATOR = new Creator<Comunidad>() {
        @Override
        public Comunidad createFromParcel(Parcel in) {
            return new Comunidad(in);
        }

        @Override
        public Comunidad[] newArray(int size) {
            return new Comunidad[size];
        }
    };

    @Override
    public String toString() {
        return this.descripcion;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Sets only descripcion; the other fields stay null except camposValidacion, which starts as
     * an empty list.
     */
    public Comunidad(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setImportePorcentaje(Integer importePorcentaje) {
        this.importePorcentaje = importePorcentaje;
    }

    public void setValor(Integer valor) {
        this.valor = valor;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    /**
     * Returns the live list, which is null only for an instance read from a parcel whose flag
     * marked it absent.
     */
    public List<CampoValidacion> getCamposValidacion() {
        return this.camposValidacion;
    }

    public TipoDescuento getTipoDescuento() {
        return tipoDescuento;
    }

    public void setTipoDescuento(TipoDescuento tipoDescuento) {
        this.tipoDescuento = tipoDescuento;
    }

    public void setIdComunidad(Integer idComunidad) {
        this.idComunidad = idComunidad;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(descripcion);
        dest.writeString(codigo);

        if (importePorcentaje == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(importePorcentaje);
        }

        if (valor == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(valor);
        }

        dest.writeString(idCode);
        if (idComunidad == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(idComunidad);
        }

        if (camposValidacion == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(camposValidacion);
        }

        if (tipoDescuento == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // The ordinal written here pairs with the values()[...] lookup on the reading side.
            dest.writeInt(tipoDescuento.ordinal());
        }
    }

    public void setIdAiV(Integer idAiV) {
        this.idAiV = idAiV;
    }

    public enum TipoDescuento {
        PorPasajero, PorCompra
    }
}
