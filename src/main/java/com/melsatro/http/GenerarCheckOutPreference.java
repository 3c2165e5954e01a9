/*
 * Requests a checkout preference from the merchant server. Both the base URL
 * (MPMerchantServerBaseURL) and the resource path (MPCreatePreferenceURI) come from environment
 * values. The request is Gson-serialized as the JSON body. The reply is fetched as text and
 * deserialized by Gson into a CustomCheckoutPreference.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.GenerarCheckOutPreferenceRequest;
import com.melsatro.view.fragments.paymentdata.model.CustomCheckoutPreference;
import com.google.gson.Gson;

public class GenerarCheckOutPreference extends BaseOkHttpService {

    public GenerarCheckOutPreference(Context context) {
        super(context, ((MainApplication) context.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.MPMerchantServerBaseURL));
        // The resource path is configuration rather than a literal, so changing the endpoint needs
        // no code change here.
        setResource(((MainApplication) context.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.MPCreatePreferenceURI));
    }

    public void execute(GenerarCheckOutPreferenceRequest checkoutPreferenceRequest, BaseServiceResponse response) {
        Gson gsonSerializer = new Gson();
        String jsonBody = gsonSerializer.toJson(checkoutPreferenceRequest);
        setPostJSON(jsonBody);

        // Text is requested because Gson parses the raw string below, not a JSONObject.
        super.execute(response, HttpAsyncResponse.ResponseType.Text);
    }

    @Override
    protected CustomCheckoutPreference prepareResponse(HttpAsyncResponse rawResponse) {
        // Null text yields null. The string is fetched again for parsing rather than kept from
        // this check.
        if (rawResponse.asString() == null) {
            return null;
        }

        Gson gsonSerializer = new Gson();

        return gsonSerializer.fromJson(rawResponse.asString(), CustomCheckoutPreference.class);
    }
}
