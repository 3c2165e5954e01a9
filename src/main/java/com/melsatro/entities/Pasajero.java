/*
 * Holds one passenger's identity, personal, residence and tax data and passes it between Android
 * components as a Parcelable. Most catalog choices are kept as a numeric id plus its description
 * text, e.g. _idSexo with _sexo. Several description fields only have setters, yet they still
 * travel through the parcel. writeToParcel and the Parcel constructor handle all 23 fields in one
 * shared order.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Pasajero implements Parcelable {
    /**
     * Empty constructor for building a passenger through the setters. int and long fields start at
     * 0 and Strings at null.
     */
    public Pasajero() {

    }
	
	private long _id;
	/**
	 * Numeric document type code. Its text goes to _tipoDNIDescription, which has only a setter.
	 */
	private int _tipoDNI;
	private String _tipoDNIDescription;
	private String _dni;
	private String _apellido;
	private String _nombre;
	private int _idSexo;
	private String _sexo;
	private int _idEstadoCivil;
	private String _estadoCivil;
	private int _idNacionalidad;
	private String _nacionalidad;
	private int _idPaisResidencia;
	private String _paisResidencia;
	private int _idTributaria;
	private String _tributaria;
	private int _idTipoIva;
	private String _tipoIva;
	/**
	 * Has a getter but no setter; within this class it is assigned only in the Parcel constructor.
	 */
	private String Email;
	private String _nroTributaria;
	private String _frecuente;
    private String _razonSocial;
    /**
     * Birth date kept as a String; no format is checked here.
     */
    private String _fechaNacimiento;

	public String getRazonSocial() {
		return _razonSocial;
	}
	public void setRazonSocial(String razonSocial) {
		this._razonSocial = razonSocial;
	}


	public String getFechaNacimiento(){
		return _fechaNacimiento;
	}
	public void setFechaNacimiento(String fechaNacimiento){
		this._fechaNacimiento = fechaNacimiento;
	}

	public String getEmail() {
		return Email;
	}
	public long getId() {
		return _id;
	}
	public void setId(long id) {
		this._id = id;
	}
		
	public int getTipoDNI() {
		return _tipoDNI;
	}
	public void setTipoDNI(int tipoDNI) {
		this._tipoDNI = tipoDNI;
	}

    public String getDni() {
		return _dni;
	}
	public void setDni(String dni) {
		this._dni = dni;
	}

    public String getApellido() {
		return _apellido;
	}
	public void setApellido(String apellido) {
		this._apellido = apellido;
	}

    public String getNombre() {
		return _nombre;
	}
	public void setNombre(String nombre) {
		this._nombre = nombre;
	}

    public int getIdSexo() {
		return _idSexo;
	}
	public void setIdSexo(int idSexo) {
		this._idSexo = idSexo;
	}
	
	public String getSexo() {
		return _sexo;
	}

	public int getIdEstadoCivil() { return _idEstadoCivil; }
	public void setIdEstadoCivil(int idEstadoCivil) {
		this._idEstadoCivil = idEstadoCivil;
	}
	public void setEstadoCivil(String estadoCivil) {
		this._estadoCivil = estadoCivil;
	}

	public int getIdNacionalidad() { return _idNacionalidad; }
	public void setIdNacionalidad(int idNacionalidad) {
		this._idNacionalidad = idNacionalidad;
	}
	public void setNacionalidad(String nacionalidad) {
		this._nacionalidad = nacionalidad;
	}

	public int getIdTributaria() { return _idTributaria; }
	public void setIdTributaria(int idTributaria) {
		this._idTributaria = idTributaria;
	}
	public String getTributaria() { return _tributaria; }
	public void setTributaria(String tributaria) { this._tributaria = tributaria; }

	public int getIdTipoIva() { return _idTipoIva; }
	public void setIdTipoIva(int idTipoIva) {
		this._idTipoIva = idTipoIva;
	}
	public void setTipoIva(String tipoIva) {
		this._tipoIva = tipoIva;
	}

	/**
	 * Residence country id. Its text is set separately through setPaisResidencia, and neither
	 * setter updates the other.
	 */
	public int getIdPaisResidencia() { return _idPaisResidencia; }
	public void setIdPaisResidencia(int idPais) {
		_idPaisResidencia = idPais;
	}

	public void setPaisResidencia(String paisResidencia) {
		_paisResidencia = paisResidencia;
	}

	public String getNroTributaria() { return _nroTributaria; }
	public void setNroTributaria(String nroTributaria) { _nroTributaria = nroTributaria; }

	public void setTipoDNIDescription(String tipoDNIDescription) { _tipoDNIDescription = tipoDNIDescription; }

	public String getFrecuente() {
		return _frecuente;
	}
	public void setFrecuente(String frecuente) {
		_frecuente = frecuente;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write pairs with the read at the same position in Pasajero(Parcel). Adding or
		// moving a field on one side shifts every later value, e.g. an int would be read where a
		// String was written.
		dest.writeLong(_id);
		dest.writeInt(_tipoDNI);
		dest.writeString(_tipoDNIDescription);
		dest.writeString(_dni);
		dest.writeString(_apellido);
		dest.writeString(_nombre);
		dest.writeInt(_idSexo);
		dest.writeString(_sexo);
		dest.writeInt(_idEstadoCivil);
		dest.writeString(_estadoCivil);
		dest.writeInt(_idNacionalidad);
		dest.writeString(_nacionalidad);
		dest.writeInt(_idPaisResidencia);
		dest.writeString(_paisResidencia);
		dest.writeInt(_idTributaria);
		dest.writeString(_tributaria);
		dest.writeInt(_idTipoIva);
		dest.writeString(_tipoIva);
		dest.writeString(Email);
		dest.writeString(_nroTributaria);
		dest.writeString(_frecuente);
		dest.writeString(_razonSocial);
		dest.writeString(_fechaNacimiento);
	}

	public static final Parcelable.Creator<Pasajero> CREATOR = new Parcelable.Creator<Pasajero>() {
		@Override
		public Pasajero createFromParcel(Parcel source) {
			return new Pasajero(source);
		}

		@Override
		public Pasajero[] newArray(int size) {
			return new Pasajero[size];
		}
	};
	/**
	 * Reads in the same order that writeToParcel writes. Fields left unset before writing come
	 * back as 0 or null.
	 */
	protected Pasajero(Parcel in) {
		_id = in.readLong();
		_tipoDNI = in.readInt();
		_tipoDNIDescription = in.readString();
		_dni = in.readString();
		_apellido = in.readString();
		_nombre = in.readString();
		_idSexo = in.readInt();
		_sexo = in.readString();
		_idEstadoCivil = in.readInt();
		_estadoCivil = in.readString();
		_idNacionalidad = in.readInt();
		_nacionalidad = in.readString();
		_idPaisResidencia = in.readInt();
		_paisResidencia = in.readString();
		_idTributaria = in.readInt();
		_tributaria = in.readString();
		_idTipoIva = in.readInt();
		_tipoIva = in.readString();
		Email = in.readString();
		_nroTributaria = in.readString();
		_frecuente = in.readString();
		_razonSocial = in.readString();
		_fechaNacimiento = in.readString();
	}
}
