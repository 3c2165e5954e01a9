/*
 * Posts an EstadoOfertasRequest as JSON to PromocionesEstado under ServiceBaseUrl and yields an
 * AppOffersStatus carrying only the static-offers flag. It extends BaseOkHttpService directly, so
 * no result-code check is applied before the reply is read.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.AppOffersStatus;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.EstadoOfertasRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class EstadoOfertas extends BaseOkHttpService {
    public EstadoOfertas(Context context) {
        super(context, ((MainApplication) context.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.ServiceBaseUrl));

        setResource("PromocionesEstado");
    }

    public void execute(EstadoOfertasRequest estadoOfertasRequest, BaseServiceResponse response) {
        Gson gsonSerializer = new Gson();
        String jsonBody = gsonSerializer.toJson(estadoOfertasRequest);
        setPostJSON(jsonBody);

        super.execute(response, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected AppOffersStatus prepareResponse(HttpAsyncResponse rawResponse) throws JSONException{
        JSONObject jsonResponse = rawResponse.asJSON();

        // When asJSON yields null, no status object is built and the callback result is null.
        if (jsonResponse == null){
            return null;
        }

        AppOffersStatus appOffersStatusResponse = new AppOffersStatus();
        // PromocionesEstaticasHabilitadas has no default, so a reply without it throws
        // JSONException.
        appOffersStatusResponse.setStaticOffersEnabled(jsonResponse.getBoolean("PromocionesEstaticasHabilitadas"));

        return appOffersStatusResponse;
    }
}
