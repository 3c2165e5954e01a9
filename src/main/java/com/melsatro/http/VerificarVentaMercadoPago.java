/*
 * Posts a form request to the VerificarVentaMercadoPago resource and reduces the JSON reply to an
 * EstadoMercadoPago that holds its Estado string.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.EstadoMercadoPago;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.VerificarVentaMercadoPagoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificarVentaMercadoPago extends  BaseService{

    public VerificarVentaMercadoPago(Context ctx) {
        super(ctx);
        setResource("VerificarVentaMercadoPago");
    }

    public void execute(VerificarVentaMercadoPagoRequest request, BaseServiceResponse responseHandler) {
        setPostForm(request);
        super.execute(responseHandler, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected EstadoMercadoPago prepareResponse(HttpAsyncResponse response) throws JSONException {
        JSONObject json = super.validResponse(response);
        // A reply rejected by validResponse becomes null, which processResponse reports through
        // onError.
        if(json == null){
            return null;
        }

        EstadoMercadoPago estadoMercadoPago = new EstadoMercadoPago();
        // getJSONObject throws JSONException when the key is absent, and processResponse also
        // reports that as onError.
        JSONObject estadoMercadoPagoJson = json.getJSONObject("EstadoMercadoPago");
        if(estadoMercadoPagoJson != null){
            estadoMercadoPago.setEstado(estadoMercadoPagoJson.getString("Estado"));
        }
        return estadoMercadoPago;
    }
}
