/*
 * Posts a form to "TextosWeb" and returns the "Auxiliar" text found inside the reply's
 * "Auxiliares" object, wrapped in a TextosAuxiliares.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.TextosAuxiliares;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.TextosWebRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TextosWeb extends BaseService {
    public TextosWeb(Context context) {
        super(context);
        setResource("TextosWeb");
    }

    public void execute(TextosWebRequest textosWebRequest, BaseServiceResponse baseServiceResponse)
    {
        setPostForm(textosWebRequest);
        super.execute(baseServiceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected TextosAuxiliares prepareResponse(HttpAsyncResponse response) throws JSONException {
        // Valido la respuesta
        JSONObject jsonObject = super.validResponse(response);
        // Null comes back only when validation rejects the reply. A missing "Auxiliares" object or
        // "Auxiliar" field instead throws a JSONException to the caller.
        if (jsonObject == null)
            return null;

        // Obtengo el mensaje
        JSONObject jsonAuxiliares = jsonObject.getJSONObject("Auxiliares");

        // Creo el objeto
        TextosAuxiliares textosAuxiliares = new TextosAuxiliares();

        textosAuxiliares.setAuxiliar(jsonAuxiliares.getString("Auxiliar"));

        return textosAuxiliares;
    }
}
