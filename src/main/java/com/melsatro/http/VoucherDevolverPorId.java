/*
 * Posts a form request to the VoucherDevolverPorId2 resource and turns the reply into a
 * ResultadoDevolucion. Unlike the other services, prepareResponse never returns null. A missing or
 * incomplete reply becomes a failed result with code "99" and friendly texts from string
 * resources, which callers receive through onSuccess.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.R;
import com.melsatro.entities.ResultadoDevolucion;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.VoucherDevolverPorIdRequest;
import com.melsatro.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDevolverPorId extends BaseService {

    public VoucherDevolverPorId(Context ctx) {
        super(ctx);
        setResource("VoucherDevolverPorId2");
    }

    public void execute(VoucherDevolverPorIdRequest request, BaseServiceResponse responseHandler) {
        setPostForm(request);
        super.execute(responseHandler, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected JSONObject validResponse(HttpAsyncResponse response) {
        if (response == null) {
            return null;
        }

        try {
            JSONObject json = response.asJSON();
            if (json == null) {
                return null;
            }

            // Codigo, Exito and Descripcion are all required; a reply lacking any of them is
            // logged in full and treated as invalid.
            if (!json.has("Codigo") || !json.has("Exito") || !json.has("Descripcion")) {
                json = null;
            }

            if (json != null) {
                return json;
            } else {
                AppLog.e(TAG, "Message:" + response.asString());
                return null;
            }
        } catch (Exception exception) {
            AppLog.e(TAG, "Message Error:" + response.asString());
            // Rethrown so that processResponse reports the error through onError.
            throw exception;
        }
    }

    @Override
    protected ResultadoDevolucion prepareResponse(HttpAsyncResponse response) throws JSONException {

        ResultadoDevolucion resultadoDevolucion = new ResultadoDevolucion();
        JSONObject json = validResponse(response);

        if (json == null) {
            resultadoDevolucion.setDescripcionAmigable(ctx.getString(R.string.trip_detail_refund_finish_error_description));
            resultadoDevolucion.setTituloAmigable(ctx.getString(R.string.trip_detail_refund_finish_error_title));
            resultadoDevolucion.setCodigo("99");
            resultadoDevolucion.setExito(false);

        } else {
            resultadoDevolucion.setExito(json.getBoolean("Exito"));
            resultadoDevolucion.setCodigo(json.getString("Codigo"));
            resultadoDevolucion.setDescripcion(json.getString("Descripcion"));
            if (json.has("DescripcionAmigable")) {
                // The regex matches a literal backslash followed by n, so text carrying those two
                // characters is split into real lines.
                resultadoDevolucion.setDescripcionAmigable(json.getString("DescripcionAmigable").replaceAll("\\\\n", "\n"));
            }
            // These optional fields stay unset when absent, whereas the fallback branch always
            // fills both.
            if (json.has("TituloAmigable")) {
                resultadoDevolucion.setTituloAmigable(json.getString("TituloAmigable"));
            }
        }
        return resultadoDevolucion;
    }
}
