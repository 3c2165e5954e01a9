/*
 * Posts an AddTravelRequest as JSON to the push/AddTravel resource under the CDPNotificationApi
 * base URL, and yields the reply's TravelId as a Long. execute serializes the request with Gson,
 * stores it as the POST body, and only then calls the base execute. prepareResponse turns the raw
 * reply into that Long.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.AddTravelRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTravel extends BaseOkHttpService {

    public AddTravel(Context context) {
        super(context, ((MainApplication) context.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.CDPNotificationApi));
        setResource("push/AddTravel");
    }

    public void execute(AddTravelRequest addTravelRequest, BaseServiceResponse addTravelResponse) {
        Gson gsonSerializer = new Gson();
        String jsonBody = gsonSerializer.toJson(addTravelRequest);
        setPostJSON(jsonBody);

        super.execute(addTravelResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected Long prepareResponse(HttpAsyncResponse rawResponse) throws JSONException {
        JSONObject jsonResponse = rawResponse.asJSON();

        if (jsonResponse == null) {
            return null;
        }

        // A reply without TravelId yields null here rather than a JSONException from getLong.
        return jsonResponse.has("TravelId") ? jsonResponse.getLong("TravelId") : null;
    }
}
