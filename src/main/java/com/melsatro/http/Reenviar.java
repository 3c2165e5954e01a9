/*
 * Posts a ReenviarRequest form to "Reenviar2" and reports the outcome as a Boolean: TRUE when
 * validResponse accepts the JSON reply, FALSE when it returns null. Nothing in the reply is read
 * beyond that check.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ReenviarRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Reenviar extends BaseService<Boolean> {
    public Reenviar(Context ctx) {
        super(ctx);
        setResource("Reenviar2");
    }

    public void execute(ReenviarRequest reenviarRequest, BaseServiceResponse<Boolean> serviceResponse) {
        setPostForm(reenviarRequest);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }


    @Override
    protected Boolean prepareResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {
        JSONObject json = super.validResponse(httpAsyncResponse);
        if (json == null) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }


}
