/*
 * Sends passenger data as a form to "PasajerosAgregar3" and parses the JSON reply into a
 * PasajeroAgregarResponse holding a result code and a list of validated passengers. It checks the
 * reply with its own customValidResponse instead of the base validResponse, accepting only a fixed
 * set of result codes found either under Resultado or at the top level. Code "97" returns just the
 * code; every other accepted code needs a "Pasajeros" array, and each entry gets a status from its
 * DatosValidos field.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.ValidatedPasajero;
import com.melsatro.entities.enums.PasajeroStatus;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.PasajeroAgregarRequest;
import com.melsatro.http.responses.PasajeroAgregarResponse;
import com.melsatro.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasajeroAgregar extends BaseService<PasajeroAgregarResponse> {
    public PasajeroAgregar(Context ctx) {
        super(ctx);
        setResource("PasajerosAgregar3");
    }

    public void execute(PasajeroAgregarRequest passengerData, BaseServiceResponse<PasajeroAgregarResponse> serviceResponse) {
        setPostForm(passengerData);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    /**
     * Returns the parsed JSON only when the code is one of "0", "1", "4", "9" or "97"; any other
     * code, or no code at all, is logged and gives null. Resultado.Codigo wins over a top-level
     * Codigo when both exist. Any exception is logged with the raw body and rethrown.
     */
    protected JSONObject customValidResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {
        try {
            JSONObject json = httpAsyncResponse.asJSON();
            if (json == null) return null;

            String code = null;
            if (json.has("Resultado")){
                code = json.getJSONObject("Resultado").getString("Codigo");
            }else if (json.has("Codigo")) {
                code = json.getString("Codigo");
            }

            if (code == null || !(code.equals("0") || code.equals("1") || code.equals("4") || code.equals("9") ||
                    code.equals("97"))) {
                AppLog.e(TAG, "Message:" + json.toString());
                return null;
            }
            return json;
        } catch (Exception e) {
            AppLog.e(TAG, "Message Error:" + httpAsyncResponse.asString());
            throw e;
        }
    }

    @Override
    protected PasajeroAgregarResponse prepareResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {
        JSONObject json = customValidResponse(httpAsyncResponse);
        // Null here means the reply was unreadable or carried an unaccepted code, so no response
        // object reaches the caller.
        if (json == null) return null;

        PasajeroAgregarResponse response = new PasajeroAgregarResponse();

        // The code is read from where customValidResponse found it: Resultado.Codigo, else the
        // top-level Codigo.
        String resultCode = json.has("Resultado") ? json.getJSONObject("Resultado").getString("Codigo") : json.getString("Codigo");
        response.setCode(resultCode);

        // Code "97" carries no passenger list, so the response ends with the code only.
        if (resultCode.equals("97"))
            return response;

        JSONArray jsonArray = null;
        if (json.has("Pasajeros") && !json.isNull("Pasajeros")) {
            jsonArray = json.getJSONArray("Pasajeros");
        }

        ArrayList<ValidatedPasajero> passengers = new ArrayList<>();
        // For any other accepted code, a missing or JSON-null "Pasajeros" gives null instead of a
        // response with an empty list.
        if (jsonArray == null) return null;
        for(int i = 0; i< jsonArray.length(); i++){
            JSONObject pasajeroJson = jsonArray.getJSONObject(i);

            ValidatedPasajero pasajero = new ValidatedPasajero();
            pasajero.setId(pasajeroJson.getLong("Id"));
            pasajero.setTipoDNI(pasajeroJson.getInt("IdTipoDocumento"));
            pasajero.setDni(pasajeroJson.getString("NumeroDocumento"));
            pasajero.setApellido(pasajeroJson.getString("Apellido"));
            pasajero.setNombre(pasajeroJson.getString("Nombre"));
            // Status starts as VALID, which also covers a missing DatosValidos or "0"; "1" gives
            // INVALID, "2" gives BLOCKED, and any other text gives UNKNOWN.
            PasajeroStatus pasajeroStatus = PasajeroStatus.VALID;
            if (pasajeroJson.has("DatosValidos") && !pasajeroJson.getString("DatosValidos").equals("0")){
                if (pasajeroJson.getString("DatosValidos").equals("1"))
                    pasajeroStatus = PasajeroStatus.INVALID;
                else if (pasajeroJson.getString("DatosValidos").equals("2"))
                    pasajeroStatus = PasajeroStatus.BLOCKED;
                else
                    pasajeroStatus = PasajeroStatus.UNKNOWN;
            }
            pasajero.setPasajeroStatus(pasajeroStatus);

            passengers.add(pasajero);
        }

        response.setPassengers(passengers);

        return response;
    }

}
