/*
 * Fetches static promotions from "Promotion/GetStaticPromotions" on a base address read from the
 * application's environment manager. The request is serialized with Gson and posted as a JSON
 * body, and each entry of the reply's "Promotions" array becomes a StaticOffer. Unlike the
 * form-posting services, the reply is read directly with no result-code validation.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.StaticOffer;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.StaticPromotionsRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticOffers extends BaseOkHttpService {

    public StaticOffers(Context context) {

        // The application context is cast to MainApplication to look up the base address, so any
        // other Application class throws ClassCastException here.
        super(context, ((MainApplication)context.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.CDPNotificationApi));
        setResource("Promotion/GetStaticPromotions");
    }

    public void execute(StaticPromotionsRequest staticPromotionsRequest, BaseServiceResponse baseServiceResponse)
    {
        String jsonString = new Gson().toJson(staticPromotionsRequest);
        setPostJSON(jsonString);
        super.execute(baseServiceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    /**
     * Returns null when the body is not JSON, and an empty list when "Promotions" is absent. Each
     * entry needs all four fields, or getString throws a JSONException to the caller.
     */
    @Override
    protected List prepareResponse(HttpAsyncResponse response) throws JSONException
    {
        // Obtengo el json de la respuesta
        JSONObject jsonResult = response.asJSON();
        if (jsonResult == null)
            return null;

        // Obtengo el array
        JSONArray jsonPromotions = null;
        if (jsonResult.has("Promotions"))
            jsonPromotions = jsonResult.getJSONArray("Promotions");

        // Creo el objeto
        JSONObject jsonObject = null;
        List<StaticOffer> staticOffers = new ArrayList<>();

        // Si hay elementos, convierto todos los json a objetos.
        if (jsonPromotions != null) {
            for (int i = 0; i < jsonPromotions.length(); i++) {
                // Obtengo el elemento
                jsonObject = jsonPromotions.getJSONObject(i);

                staticOffers.add(
                        new StaticOffer(
                                jsonObject.getString("DetailTitle"),
                                jsonObject.getString("UrlBanner"),
                                jsonObject.getString("HtmlDetail"),
                                jsonObject.getString("UrlRedirect")
                        )
                );
            }
        }

        return staticOffers;
    }
}
