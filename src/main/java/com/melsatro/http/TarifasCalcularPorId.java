/*
 * Posts a fare-calculation form to "TarifasCalcularPorId6" and turns the validated JSON reply into
 * a PreVenta through a PreVentaMapper created once per service instance. Any exception during
 * validation or mapping is logged together with the raw reply text and then rethrown.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.PreVenta;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.TarifasCalcularPorIdRequest;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.PreVentaMapper;

import org.json.JSONException;
import org.json.JSONObject;

public class TarifasCalcularPorId extends BaseService {

    private PreVentaMapper preVentaMapper;

    public TarifasCalcularPorId(Context context) {
        super(context);
        setResource("TarifasCalcularPorId6");
        this.preVentaMapper = new PreVentaMapper();
    }

    public void execute(BaseServiceResponse baseServiceResponse, TarifasCalcularPorIdRequest tarifasCalcularPorIdRequest) {
        setPostForm(tarifasCalcularPorIdRequest);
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
            // The raw reply is logged before the rethrow so that a failed mapping can be traced to
            // the exact server text.
            AppLog.e("TarifasCalcularPorId", "Error al matchear tarifas: " + response.asString(), error);
            throw error;
        }
    }

}
