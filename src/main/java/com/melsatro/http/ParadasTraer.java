/*
 * Posts the session data as a form to the "ParadasTraer" resource, asks for a JSON reply, and
 * turns its "Paradas" array into Parada objects in prepareResponse. Callers must go through
 * execute, which sets the form before the base class sends the request and later hands the parsed
 * list to the callback. A reply that validResponse rejects yields an empty list rather than null,
 * so callers can iterate the result without a null check.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.Parada;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.BaseSessionData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParadasTraer extends BaseService<List<Parada>> {

    public ParadasTraer(Context ctx) {
        super(ctx);
        setResource("ParadasTraer");
    }

    public void execute(BaseServiceResponse<List<Parada>> serviceResponse, BaseSessionData sessionData) {
        setPostForm(sessionData);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }


    @Override
    protected List<Parada> prepareResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {
        JSONObject json = super.validResponse(httpAsyncResponse);
        if (json == null) {
            return new ArrayList<Parada>();
        }
        // getJSONArray throws JSONException if "Paradas" is missing or not an array, so an
        // accepted reply without it fails the whole parse instead of giving an empty list.
        JSONArray jsonData = json.getJSONArray("Paradas");

        ArrayList<Parada> paradas = new ArrayList<>();

        for(int i=0; i< jsonData.length(); i++) {
            JSONObject paradaJson = jsonData.getJSONObject(i);
            Parada parada = new Parada();
            parada.setId(paradaJson.getLong("Id"));
            parada.setCodigo(paradaJson.getString("Codigo"));
            parada.setDescripcion(paradaJson.getString("Descrip"));
            parada.setPartido(paradaJson.getString("PartidoDptoDescrip"));
            parada.setProvincia(paradaJson.getString("ProvEstadoDescrip"));
            parada.setPais(paradaJson.getString("PaisDescrip"));
            parada.setOrden(paradaJson.getInt("OrdenPreferencial"));

            String latitud = paradaJson.getString("Latitud");
            // Commas become dots before parsing, so "-34,6" becomes -34.6; an empty string leaves
            // the coordinate unset.
            if (latitud != null && !latitud.equals("")) {
                parada.setLatitude(Double.valueOf(latitud.replace(',', '.')));
            }
            String longitud = paradaJson.getString("Longitud");
            if (longitud != null && !longitud.equals("")) {
                parada.setLongitude(Double.valueOf(longitud.replace(',', '.')));
            }
            // Each stop parsed here gets lastSearch set to 1.
            parada.setLastSearch(1);

            paradas.add(parada);
        }

        return paradas;
    }
}
