/*
 * Form-posts a session request to DescuentosComunidadesPorId and collects the Descrip string of
 * each ComunidadesLista entry. prepareResponse returns an empty list, never null, when
 * validResponse rejects the reply or when the list is absent.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ServiceGoingReturnSessionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DescuentosComunidadesPorId extends BaseService {

	public DescuentosComunidadesPorId(Context ctx) {
		super(ctx);

		setResource("DescuentosComunidadesPorId");
	}

	public void execute(ServiceGoingReturnSessionRequest data, BaseServiceResponse serviceResponse) {
		super.setPostForm(data);
		super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
	}

	@Override
	protected List prepareResponse(HttpAsyncResponse rawResponse) throws JSONException {
		List result = new ArrayList();

		JSONObject jsonResponse = super.validResponse(rawResponse);
	
		if(jsonResponse == null){
			return result;
		}
		
		// isNull is true both for a missing key and for a JSON null, so either case leaves the
		// list empty.
		if(jsonResponse.isNull("ComunidadesLista") == false){
			JSONArray items = jsonResponse.getJSONArray("ComunidadesLista");
			for(int i = 0; i < items.length(); i++){
				JSONObject comunidad = items.getJSONObject(i); 
				// Each entry must carry Descrip. One entry without it throws and aborts the whole
				// parse.
				result.add(comunidad.getString("Descrip"));
			}	
		}

		return result;
	}
}
