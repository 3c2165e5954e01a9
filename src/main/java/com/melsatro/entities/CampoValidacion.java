/*
 * Describes one input field to validate: its code, label, keyboard kind, validation text, error
 * message, allowed values and an optional id, all of which survive a Parcel round trip. The nested
 * TipoInput enum maps a description string to an Android InputType class and falls back to TEXTO
 * for anything it does not know, and both setTipo and the Parcel constructor go through that
 * lookup. The nullable id travels behind a presence byte, and the allowed values travel as a typed
 * list of NameValue.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampoValidacion implements Parcelable {
    private String codigo;
    private String descripcion;
    private TipoInput tipo;
    private String validacion;
    private String mensajeError;
    /**
     * Created empty because readTypedList in the Parcel constructor fills an existing list rather
     * than creating one.
     */
    private List valoresPosibles = new ArrayList();
    private Integer id;

    /**
     * A fixed, read-only list of three property names; the double-brace initializer builds it
     * once, and the unmodifiable wrapper makes add or remove throw UnsupportedOperationException.
     */
    public static final List PASSENGER_PROPS = Collections.unmodifiableList(new ArrayList<String>() {{
        add("NroDocumento");
        add("sexo");
        add("TipoDoc");
    }});

    public CampoValidacion() {}

    protected CampoValidacion(Parcel in) {
        // A 0 byte means writeToParcel found id null; otherwise the int value follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        codigo = in.readString();
        descripcion = in.readString();
        tipo = TipoInput.obtener(in.readString());
        validacion = in.readString();
        mensajeError = in.readString();
        in.readTypedList(valoresPosibles, NameValue.CREATOR);
    }

    public static final Creator<CampoValidacion> CREATOR = new Creator<CampoValidacion>() {
        @Override
        public CampoValidacion createFromParcel(Parcel in) {
            return new CampoValidacion(in);
        }

        @Override
        public CampoValidacion[] newArray(int size) {
            return new CampoValidacion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(codigo);
        dest.writeString(descripcion);
        // Writes the descripcion text rather than the ordinal, so reordering the enum constants
        // does not change the parcel. A null tipo is written as null and reads back as TEXTO.
        dest.writeString(tipo != null ? tipo.descripcion : null);
        dest.writeString(validacion);
        dest.writeString(mensajeError);
        dest.writeTypedList(valoresPosibles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum TipoInput {
        NUMERO(InputType.TYPE_CLASS_NUMBER, "Numero"),
        TEXTO(InputType.TYPE_CLASS_TEXT, "Texto");
        public final int inputType;
        public final String descripcion;

        TipoInput(int inputType, String desc) {
            this.inputType = inputType;
            descripcion = desc;
        }

        /**
         * Case-sensitive exact match on descripcion: obtener("Numero") gives NUMERO, while
         * "numero", null or any unknown text gives TEXTO, so callers never get null back.
         */
        public static TipoInput obtener(String desc) {
            for(TipoInput tipo : values()) {
                if (tipo.descripcion.equals(desc)) {
                    return tipo;
                }
            }
            return TEXTO;
        }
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

    public TipoInput getTipo() {
        return tipo;
    }

    /**
     * Takes the description text rather than a TipoInput and resolves it through obtener.
     */
    public void setTipo(String descripcion) {
        this.tipo = TipoInput.obtener(descripcion);
    }

    public String getValidacion() {
        return validacion;
    }

    public void setValidacion(String validacion) {
        this.validacion = validacion;
    }

    public String getMensajeError() {
        return mensajeError;
    }

    public void setMensajeError(String mensajeError) {
        this.mensajeError = mensajeError;
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change what gets parceled.
     */
    public List<NameValue> getValoresPosibles() {
        return valoresPosibles;
    }

    public void setValoresPosibles(List valoresPosibles) {
        this.valoresPosibles = valoresPosibles;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
