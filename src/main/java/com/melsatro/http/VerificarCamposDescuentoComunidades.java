/*
 * Posts a community-discount check form to "VerificarCamposDescuentoComunidades2" and maps the
 * validated JSON reply into a PreVenta. It follows the same PreVentaMapper flow as the
 * fare-calculation service. Errors during validation or mapping are logged with the raw reply and
 * rethrown.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.PreVenta;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.VerificarComunidadRequest;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.PreVentaMapper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificarCamposDescuentoComunidades extends BaseService {
    private PreVentaMapper preVentaMapper;

    public VerificarCamposDescuentoComunidades(Context context) {
        super(context);
        setResource("VerificarCamposDescuentoComunidades2");
        this.preVentaMapper = new PreVentaMapper();
    }

    public void execute(BaseServiceResponse baseServiceResponse, VerificarComunidadRequest verificarComunidadRequest) {
        setPostForm(verificarComunidadRequest);
        super.execute(baseServiceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected PreVenta prepareResponse(HttpAsyncResponse response) throws JSONException {
        try {
            // Validate response code
            JSONObject jsonObject = validResponse(response);

            // Retorno el objeto preventa
            return preVentaMapper.map(jsonObject);
        } catch (Exception error) {
            // The raw reply is logged under this service's tag before the exception is rethrown to
            // the caller.
            AppLog.e("VerificarCamposDescuentoComunidades", "Error al matchear tarifas: " + response.asString(), error);
            throw error;
        }
    }
}
