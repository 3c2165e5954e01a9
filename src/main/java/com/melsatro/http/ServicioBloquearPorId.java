/*
 * Posts a ServiceBlockRequest form to "ServicioBloquearPorId2" and reads the optional
 * "BloqueoDatos" object of the JSON reply into a BloqueoDatos. A rejected reply gives null, while
 * an accepted reply without that object gives an empty BloqueoDatos, so callers can tell the two
 * cases apart.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.BloqueoDatos;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ServiceBlockRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicioBloquearPorId extends BaseService<BloqueoDatos> {

    public ServicioBloquearPorId(Context ctx) {
        super(ctx);
        setResource("ServicioBloquearPorId2");
    }

    public void execute(ServiceBlockRequest requestData, BaseServiceResponse<BloqueoDatos> serviceResponse) {
        setPostForm(requestData);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected BloqueoDatos prepareResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {

        JSONObject json = validResponse(httpAsyncResponse);
        if (json == null) return null;

        BloqueoDatos ret = new BloqueoDatos();
        if (json.has("BloqueoDatos")) {
            JSONObject bloqueoDatosJson = json.getJSONObject("BloqueoDatos");

            // Each field is copied only when its key exists, so absent keys keep whatever default
            // BloqueoDatos has.
            if (bloqueoDatosJson.has("Auxiliar"))
                ret.setAuxiliar(bloqueoDatosJson.getString("Auxiliar"));

            if (bloqueoDatosJson.has("NombreProgramaFidelizacion"))
                ret.setNombreProgramaFidelizacion(bloqueoDatosJson.getString("NombreProgramaFidelizacion"));

            // Only the exact text "1" counts as true; "0", "true" or any other value gives false.
            if (bloqueoDatosJson.has("TieneProgramaFidelizacion"))
                ret.setTieneProgramaFidelizacion(bloqueoDatosJson.getString("TieneProgramaFidelizacion").equals("1"));
        }

        return ret;
    }
}
