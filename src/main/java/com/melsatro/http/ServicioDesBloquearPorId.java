/*
 * Posts a ServiceSessionRequest form to "ServicioDesbloquearPorId" and reports true when
 * validResponse accepts the JSON reply and false when it returns null; nothing else in the reply
 * is read.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ServiceSessionRequest;

import org.json.JSONException;

public class ServicioDesBloquearPorId extends BaseService<Boolean> {
    public ServicioDesBloquearPorId(Context ctx) {
        super(ctx);
        setResource("ServicioDesbloquearPorId");
    }

    public void execute(ServiceSessionRequest sessionData, BaseServiceResponse<Boolean> serviceResponse) {
        setPostForm(sessionData);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected Boolean prepareResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {
        return super.validResponse(httpAsyncResponse) != null;
    }
}
