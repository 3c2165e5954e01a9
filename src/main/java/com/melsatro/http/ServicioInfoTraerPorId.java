/*
 * Posts a request form to "ServicioInfoTraerPorId" and builds a ServicioInfo from the JSON reply:
 * origin and destination address texts, the route as a list of "Parada" names, the
 * "DescripPrestacion" texts, and one platform text each for origin and destination. A rejected
 * reply gives an empty ServicioInfo rather than null, so callers always get an object back.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.ServicioInfo;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ServicioInfoTraerPorIdRequest;
import com.melsatro.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioInfoTraerPorId extends BaseService<ServicioInfo> {

    public ServicioInfoTraerPorId(Context ctx) {
        super(ctx);
        setResource("ServicioInfoTraerPorId");
    }

    public void execute(ServicioInfoTraerPorIdRequest sessionData, BaseServiceResponse<ServicioInfo> serviceResponse) {
        setPostForm(sessionData);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }


    @Override
    protected ServicioInfo prepareResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {
        JSONObject json = super.validResponse(httpAsyncResponse);
        if (json == null) {
            return new ServicioInfo();
        }

        ServicioInfo servicioInfo = new ServicioInfo();
        // DireccionOrigen, DireccionDestino and Plataformas are required: if any is missing,
        // getJSONObject throws and the whole parse fails.
        servicioInfo.setDireccionOrigen(json.getJSONObject("DireccionOrigen").getString("Texto"));
        servicioInfo.setDireccionDestino(json.getJSONObject("DireccionDestino").getString("Texto"));

        List<String> recorrido = new ArrayList<>();
        // isNull is true for both a missing key and a JSON null, so either case leaves an empty
        // list instead of throwing.
        if (!json.isNull("RecorridoItems")) {
            JSONArray jRecorrido = json.getJSONArray("RecorridoItems");
            for (int i = 0; i < jRecorrido.length(); i++) {
                recorrido.add(jRecorrido.getJSONObject(i).getString("Parada"));
            }
        }
        servicioInfo.setRecorrido(recorrido);

        List<String> prestaciones = new ArrayList<>();
        if (!json.isNull("PrestacionesItems")) {
            JSONArray jPrestaciones = json.getJSONArray("PrestacionesItems");
            for (int i = 0; i < jPrestaciones.length(); i++) {
                prestaciones.add(jPrestaciones.getJSONObject(i).getString("DescripPrestacion"));
            }
        }
        servicioInfo.setPrestaciones(prestaciones);

        JSONObject jPlataformasObject = json.getJSONObject("Plataformas");

        // The platform text joins the two values with " a ": DdPlat1 "3" and HtPlat1 "5" give "3 a
        // 5", only DdPlat1 gives "3 a ", only HtPlat1 gives "5", and neither gives "".
        String plataformasOrigen = "";
        String dd1 = jPlataformasObject.getString("DdPlat1");
        // The literal "null" is skipped too, because org.json's getString returns a JSON null as
        // that text.
        if (!TextUtils.isNullOrEmpty(dd1) && !dd1.equals("null")) {
            plataformasOrigen += dd1 + " a ";
        }
        String ht1 = jPlataformasObject.getString("HtPlat1");
        if (!TextUtils.isNullOrEmpty(ht1) && !ht1.equals("null")) {
            plataformasOrigen += ht1;
        }
        servicioInfo.setPlataformasOrigen(plataformasOrigen);


        String plataformasDestino = "";
        String dd2 = jPlataformasObject.getString("DdPlat2");

        // Destination platforms follow the same rule, using DdPlat2 and HtPlat2.
        if (!TextUtils.isNullOrEmpty(dd2) && !dd2.equals("null")) {
            plataformasDestino += dd2 + " a ";
        }
        String ht2 = jPlataformasObject.getString("HtPlat2");
        if (!TextUtils.isNullOrEmpty(ht2) && !ht2.equals("null")) {
            plataformasDestino += ht2;
        }
        servicioInfo.setPlataformasDestino(plataformasDestino);

        return servicioInfo;
    }
}
