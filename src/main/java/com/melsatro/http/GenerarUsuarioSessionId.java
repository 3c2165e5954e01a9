/*
 * Form-posts BaseSessionData to GenerarUsuarioSessionId and yields the session id string found at
 * Auxiliares.Auxiliar. It yields null when validResponse rejects the reply.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.BaseSessionData;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerarUsuarioSessionId extends BaseService {

	public GenerarUsuarioSessionId(Context ctx) {
		super(ctx);
		setResource("GenerarUsuarioSessionId");
	}
	
	/**
	 * Takes the callback first and the data second, the reverse of the sibling services' execute
	 * methods.
	 */
	public void execute(BaseServiceResponse userSessionIdResponse, BaseSessionData baseSessionData) {
		setPostForm(baseSessionData);
		super.execute(userSessionIdResponse, HttpAsyncResponse.ResponseType.Json);
	}
	
	@Override
	protected String prepareResponse(HttpAsyncResponse rawResponse) throws JSONException {
		JSONObject jsonResponse = super.validResponse(rawResponse);
		
		if(jsonResponse == null){
			return null;
		}
			
		// The Auxiliares block is required once the code is "0". A missing block or Auxiliar key
		// throws JSONException.
		JSONObject jsonSessionIdSection = jsonResponse.getJSONObject("Auxiliares");
		
		return jsonSessionIdSection.getString("Auxiliar");
	}
}
