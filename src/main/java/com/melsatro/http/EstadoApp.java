/*
 * Fetches the app status through the EstadoApp form post and builds an AppStatus from four parts:
 * the Resultado block, the AppEstadoVenta sale-status block, a message list and a version list.
 * Both lists come from the same Mensajes array, and each helper reads different keys from every
 * entry. A missing field in the two blocks throws JSONException. The list helpers swallow errors
 * and keep whatever entries were parsed before the failure.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.AppSaleStatus;
import com.melsatro.entities.AppStatus;
import com.melsatro.entities.AppStatusResult;
import com.melsatro.entities.Message;
import com.melsatro.entities.VersionStatus;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.BaseSessionData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstadoApp extends BaseService {

	public EstadoApp(Context ctx) {
		super(ctx);

		setResource("EstadoApp");
	}

	public void execute(BaseSessionData data, BaseServiceResponse estadoAppResponse) {
		setPostForm(data);
		super.execute(estadoAppResponse, HttpAsyncResponse.ResponseType.Json);
	}

	@Override
	protected AppStatus prepareResponse(HttpAsyncResponse rawResponse) throws JSONException {
		JSONObject jsonResponse = super.validResponse(rawResponse);

		if(jsonResponse == null){
			return null;
		}
		
		// Both sections are required. getJSONObject throws if either is missing, even though
		// validResponse already accepted the reply.
		JSONObject jsonAppStatusSection = jsonResponse.getJSONObject("AppEstadoVenta");
		JSONObject jsonResultSection = jsonResponse.getJSONObject("Resultado");
		
		AppSaleStatus status = new AppSaleStatus(
				jsonAppStatusSection.getBoolean("Inactiva"),
				jsonAppStatusSection.getString("Titulo"),
				jsonAppStatusSection.getString("Mensaje"),
				jsonAppStatusSection.getBoolean("RedireccionActiva"),
				jsonAppStatusSection.getString("RedireccionURL")
			);
		
		// All four result fields must be present, including the friendly description and title.
		AppStatusResult result = new AppStatusResult(jsonResultSection.getString("Codigo"), jsonResultSection.getString("Descripcion"), jsonResultSection.getString("DescripcionAmigable"), jsonResultSection.getString("TituloAmigable"));		
		List messages = getMessages(jsonResponse.getJSONArray("Mensajes"));
		// Versions are read from Mensajes too, using the Modulo and VersionMin keys of each entry.
		List versions = getVersions(jsonResponse.getJSONArray("Mensajes"));
		
		return new AppStatus(result, status, messages, versions);
	}
	
	private List getMessages(JSONArray jsonMessagesSection){
		List messages = new ArrayList();
		// Any failure on an entry ends the loop. Example: if the third entry lacks Color, only the
		// first two messages are returned.
		try {
		for(int i = 0; i < jsonMessagesSection.length(); i++){
			JSONObject message = jsonMessagesSection.getJSONObject(i); 
			String link = "";
			// link is optional and defaults to an empty string. Contenido, Mensaje and Color are
			// required.
			if(message.has("link")){
				link = message.getString("link"); 
			}
			messages.add(new Message(jsonMessagesSection.getJSONObject(i).getString("Contenido"), jsonMessagesSection.getJSONObject(i).getString("Mensaje"), link, true, jsonMessagesSection.getJSONObject(i).getString("Color") ) );
		}
		}catch (Exception e){
		}
		
		return messages;
	}
	
	private List getVersions(JSONArray jsonVersionsSection) {
		List versions = new ArrayList();
		try {
			// Same early-stop behaviour: an entry missing Modulo or VersionMin ends the list at
			// that point without an error.
			for (int i = 0; i < jsonVersionsSection.length(); i++) {
				JSONObject version = jsonVersionsSection.getJSONObject(i);
				versions.add(new VersionStatus(version.getString("Modulo"), version.getString("VersionMin")));
			}
		} catch (Exception e) {

		}
		return versions;
	}
}
