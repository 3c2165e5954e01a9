/*
 * Posts a ConfirmTravelRequest as JSON to push/ConfirmTravel under the CDPNotificationApi base URL
 * and yields the reply's Result flag. The body is set before the base execute runs.
 * prepareResponse maps an unreadable reply to false rather than null.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ConfirmTravelRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmTravel extends BaseOkHttpService {

    public ConfirmTravel(Context context) {
        super(context, ((MainApplication) context.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.CDPNotificationApi));
        setResource("push/ConfirmTravel");
    }

    public void execute(ConfirmTravelRequest confirmTravelRequest, BaseServiceResponse confirmTravelResponse) {
        Gson gsonSerializer = new Gson();
        String jsonBody = gsonSerializer.toJson(confirmTravelRequest);
        setPostJSON(jsonBody);

        super.execute(confirmTravelResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected Boolean prepareResponse(HttpAsyncResponse rawResponse) throws JSONException {
        JSONObject jsonResponse = rawResponse.asJSON();

        if (jsonResponse == null) {
            return false;
        }

        // A missing Result key throws JSONException. The false default covers only the null-JSON
        // case above.
        return jsonResponse.getBoolean("Result");
    }
}
