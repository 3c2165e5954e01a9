/*
 * Parcelable carrier for the builder's inputs: session id, community id, passengers, name/value
 * pairs and community. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: string, presence byte with an optional int, passengers, values, community. Changing the
 * order or the count on one side alone breaks unparcelling.
 */
package com.melsatro.utils.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.entities.Comunidad;
import com.melsatro.entities.NameValue;
import com.melsatro.entities.Pasajero;

import java.util.List;

public class VerificarComunidadRequestBuilderDTO implements Parcelable {

	private String UsuarioSessionId;

	/**
	 * Nullable, so it is parcelled behind a presence byte.
	 */
	private Integer IdComunidad;

	/**
	 * Raw list that is read back as Pasajero objects. The builder reads it as passengers.
	 */
	private List Pasajeros;

	private Comunidad Community;

	/**
	 * Raw list that is read back as NameValue objects. The builder searches it for field values.
	 */
	private List Valores;

	public VerificarComunidadRequestBuilderDTO(){}

	protected VerificarComunidadRequestBuilderDTO(Parcel in) {
		setUsuarioSessionId(in.readString());
		// Byte 0 means null; any other value means an int follows. Example: id 7 is written as
		// byte 1 and then 7, while null is written as byte 0 alone.
		byte hasIdComunidad = in.readByte();
		if(hasIdComunidad ==0){
			setIdComunidad(null);
		}else{
			setIdComunidad(in.readInt());
		}
		// Read order mirrors writeToParcel. The typed lists are rebuilt through each element
		// type's CREATOR.
		setPasajeros(in.createTypedArrayList(Pasajero.CREATOR));
		setValores(in.createTypedArrayList(NameValue.CREATOR));
		setCommunity(in.readParcelable(Comunidad.class.getClassLoader()));
	}

	public static final Creator<VerificarComunidadRequestBuilderDTO> CREATOR = new Creator<VerificarComunidadRequestBuilderDTO>() {
		@Override
		public VerificarComunidadRequestBuilderDTO createFromParcel(Parcel in) {
			return new VerificarComunidadRequestBuilderDTO(in);
		}

		@Override
		public VerificarComunidadRequestBuilderDTO[] newArray(int size) {
			return new VerificarComunidadRequestBuilderDTO[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getUsuarioSessionId());
		if(this.getIdComunidad()==null){
			dest.writeByte((byte) 0);
		}else{
			dest.writeByte((byte) 1);
			dest.writeInt(getIdComunidad());
		}
		// writeTypedList needs Parcelable elements, and these must be Pasajero and NameValue to
		// match the CREATORs used when reading.
		dest.writeTypedList(getPasajeros());
		dest.writeTypedList(getValores());
		dest.writeParcelable(getCommunity(), flags);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	public String getUsuarioSessionId() {
		return UsuarioSessionId;
	}

	public void setUsuarioSessionId(String usuarioSessionId) {
		UsuarioSessionId = usuarioSessionId;
	}

	public Integer getIdComunidad() {
		return IdComunidad;
	}

	public void setIdComunidad(Integer idComunidad) {
		IdComunidad = idComunidad;
	}

	public List getPasajeros() {
		return Pasajeros;
	}

	public void setPasajeros(List pasajeros) {
		Pasajeros = pasajeros;
	}

	public List getValores() {
		return Valores;
	}

	public void setValores(List valores) {
		Valores = valores;
	}

	public Comunidad getCommunity() {
		return Community;
	}

	public void setCommunity(Comunidad community) {
		Community = community;
	}
}
