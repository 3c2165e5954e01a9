/*
 * Turns a VerificarComunidadRequestBuilderDTO into a VerificarComunidadRequest. build copies the
 * community id and the session id, then builds the member list. For a PorCompra discount that list
 * holds one member made from the first passenger; for any other discount type it holds one member
 * per passenger. Each member is filled by walking the community's validation fields. On a
 * PorPasajero discount, passenger-property codes are read from the passenger; every other field is
 * read from the DTO's name/value list. setNewData must supply a DTO with a community before build,
 * because a fresh DTO has a null community.
 */
package com.melsatro.utils;

import android.content.Context;

import com.melsatro.entities.CampoValidacion;
import com.melsatro.entities.Comunidad;
import com.melsatro.entities.NameValue;
import com.melsatro.entities.Pasajero;
import com.melsatro.http.requests.DatosMiembros;
import com.melsatro.http.requests.Miembro;
import com.melsatro.http.requests.VerificarComunidadRequest;
import com.melsatro.utils.dto.VerificarComunidadRequestBuilderDTO;

import java.util.ArrayList;
import java.util.List;

public class VerificarComunidadRequestBuilder {

	/**
	 * Passed on to every request that build creates.
	 */
	private Context context;
	/**
	 * Starts empty and is normally replaced through setNewData.
	 */
	private VerificarComunidadRequestBuilderDTO data = new VerificarComunidadRequestBuilderDTO();

	public VerificarComunidadRequestBuilder(Context context){
		this.context = context;
	}

	/**
	 * Returns this, so setNewData(...).build() can be chained.
	 */
	public VerificarComunidadRequestBuilder setNewData(VerificarComunidadRequestBuilderDTO data){
		this.data = data;
		return this;
	}

	public VerificarComunidadRequest build(){
		VerificarComunidadRequest vcr = new VerificarComunidadRequest(this.context);
		vcr.setIdComunidad(data.getIdComunidad());
		vcr.setUsuarioSessionId(data.getUsuarioSessionId());
		vcr.setDatosMiembros(generateDatosMiembros());
		return vcr;
	}

	private DatosMiembros generateDatosMiembros() {
		List<Miembro> miembros = new ArrayList<>();
		// PorCompra needs at least one passenger, because element 0 is read. Example: 3 passengers
		// give 1 member with PorCompra and 3 members otherwise.
		if(data.getCommunity().getTipoDescuento() == Comunidad.TipoDescuento.PorCompra){
			miembros.add(generateMember((Pasajero) data.getPasajeros().get(0)));
		}else{
			for (Pasajero pasajero: (List<Pasajero>) data.getPasajeros()){
				miembros.add(generateMember(pasajero));
			}
		}
		return new DatosMiembros(miembros);
	}

	private Miembro generateMember(Pasajero pasajero) {
		Miembro value = new Miembro();

		for (CampoValidacion campoValidacion: (List<CampoValidacion>) data.getCommunity().getCamposValidacion()){
			// With PorCompra the discount check fails, so every field comes from the name/value
			// list even though a passenger is passed in. A null passenger does the same.
			if(pasajero != null &&
					data.getCommunity().getTipoDescuento() == Comunidad.TipoDescuento.PorPasajero &&
					CampoValidacion.PASSENGER_PROPS.contains(campoValidacion.getCodigo())){
				setMemberValue(value, campoValidacion.getCodigo(),pasajero);
			}else{
				setMemberValue(value, campoValidacion);
			}
		}

		return value;
	}

	/**
	 * Only these three codes copy anything; any other code leaves the member unchanged.
	 */
	private void setMemberValue(Miembro value, String property, Pasajero pasajero) {
		switch (property){
			case "TipoDoc":
				// The passenger's numeric document type is stored as its decimal string, for
				// example 2 becomes "2".
				value.setTipoDoc(Integer.toString(pasajero.getTipoDNI()));
				break;
			case "sexo":
				value.setSexo(pasajero.getSexo());
				break;
			case "NroDocumento":
				value.setNroDocumento(pasajero.getDni());
				break;
		}
	}

	/**
	 * The value is looked up by the field's code, so the switch below effectively branches on that
	 * code. A missing value, or a name not listed below, leaves the member field unset.
	 */
	private void setMemberValue(Miembro value, CampoValidacion campoValidacion) {
		NameValue nameValue = findNameValue(campoValidacion.getCodigo());
		if (nameValue == null) return;

		switch (nameValue.getName()){
			case "dni":
				value.setDni(nameValue.getValue());
				break;
			case "TipoDoc":
				value.setTipoDoc(nameValue.getValue());
				break;
			case "equipo":
				value.setEquipo(nameValue.getValue());
				break;
			case "sexo":
				value.setSexo(nameValue.getValue());
				break;
			case "edad":
				value.setEdad(nameValue.getValue());
				break;
			case "eMail":
				value.seteMail(nameValue.getValue());
				break;
			case "NroDocumento":
				value.setNroDocumento(nameValue.getValue());
				break;
			case "NroTarjeta":
				value.setNroTarjeta(nameValue.getValue());
				break;

		}
	}

	/**
	 * Linear scan that returns the first entry whose name matches and null when none does. Later
	 * duplicates are ignored, and an entry with a null name would throw here.
	 */
	private NameValue findNameValue(String name){
		for (NameValue nameValue : (List<NameValue>) data.getValores()) {
			if (nameValue.getName().equals(name)) return nameValue;
		}

		return null;
	}

}
