/*
 * Base for services that post session data as a form and check a result code in their JSON
 * replies. setPostForm wraps the data in a one-element Table1 list, serializes it with Gson and
 * posts it as inputStr=<json>. Subclasses call validResponse from prepareResponse. It reads the
 * code from Resultado.Codigo or from a top-level Codigo, optionally copies the code and
 * description into a ResultResponse, and returns the JSON only when the code is "0". Otherwise it
 * returns null.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.BaseSessionData;
import com.melsatro.http.responses.ResultResponse;
import com.melsatro.utils.AppLog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService<T> extends BaseOkHttpService<T> {

	/**
	 * Gson serializes the field name, so the body has the shape {"Table1":[data]}. Renaming Table1
	 * changes what the server receives.
	 */
	protected class BaseInput {
		private ArrayList Table1;

		public BaseInput(BaseSessionData data)  {
			this.Table1 = new ArrayList();
			this.Table1.add(data);
		}
	}

    protected JSONObject validResponse(HttpAsyncResponse rawResponse) throws JSONException {
        return validResponse(rawResponse, null);
    }

    protected JSONObject validResponse(HttpAsyncResponse rawResponse, ResultResponse result) throws JSONException {
        JSONObject jsonResponse = null;
        String resultCode = null;

        if (rawResponse == null) {
            return null;
        }

        try {
            jsonResponse = rawResponse.asJSON();

            if (jsonResponse == null) {
                return null;
            }

            // Resultado takes precedence. A top-level Codigo is read only when no Resultado object
            // is present.
            if (jsonResponse.has("Resultado")) {
                resultCode = jsonResponse.getJSONObject("Resultado").getString("Codigo");
            } else if (jsonResponse.has("Codigo")) {
                resultCode = jsonResponse.getString("Codigo");
            }

            // The code and description are copied even for non-zero codes, so callers can show why
            // the request failed.
            if (result != null) {
                result.setCodigo(resultCode);

                if (jsonResponse.has("Resultado") && jsonResponse.getJSONObject("Resultado").has("Descripcion")) {
                    result.setDescripcion(jsonResponse.getJSONObject("Resultado").getString("Descripcion"));
                } else if (jsonResponse.has("Descripcion")){
                    result.setDescripcion(jsonResponse.getString("Descripcion"));
                }
            }

            // Example: Codigo "0" returns the parsed object. "1" or a missing code falls through,
            // logs the body and returns null.
            if (resultCode != null) {
                if (resultCode.equals("0")) {
                    return jsonResponse;
                }
            }

            AppLog.e(TAG, "Message:" + jsonResponse.toString());

            return null;
        } catch (Exception ex) {
            // Logs the raw body text before rethrowing, so the payload that failed to parse is
            // visible.
            AppLog.e(TAG, "Message Error:" + rawResponse.asString());

            throw ex;
        }
    }

	public BaseService(Context ctx) {
		super(ctx);
	}
	
	protected void setPostForm(BaseSessionData data){
		BaseInput input = new BaseInput(data);
		Gson gson = new Gson();

		String json = gson.toJson(input);
		// Example: the data serialized as {...} produces the body inputStr={"Table1":[{...}]}.
		String form = "inputStr=" + json;

		setPostForm(form);
	}

}
