/*
 * Asks the Google Distance Matrix API for driving time and distance from one origin to one
 * destination. It reuses BaseService only for the HTTP machinery: the base URL is replaced with
 * the Maps API root, and the reply is read directly without validResponse. execute builds a GET
 * query from the ETARequest coordinates, departure time and API key. prepareResponse walks every
 * row and element of an OK reply and writes into a single ETAResponse, so later elements overwrite
 * earlier ones.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.ETAResponse;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ETARequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMatrixService extends BaseService {

    public GoogleMatrixService(Context context) {
        super(context);

        // Overrides whatever base URL the BaseService constructor set, so requests go to the Maps
        // API instead.
        setBaseUrl("https://maps.googleapis.com/maps/api/");

        setResource("distancematrix/json");
    }

    public void execute(ETARequest etaRequest, BaseServiceResponse response) {
        String firstPart = "mode=driving&language=es&units=metric";
        String origins = String.format("origins=%s,%s", String.valueOf(etaRequest.getDepartureLatitude()), String.valueOf(etaRequest.getDepartureLongitude()));
        String destinations = String.format("destinations=%s,%s", String.valueOf(etaRequest.getArriveLatitude()), String.valueOf(etaRequest.getArriveLongitude()));
        // Sends the departure Calendar's getTimeInMillis value as is.
        String departureTime = String.format("departure_time=%s", String.valueOf(etaRequest.getDepartureTime().getTimeInMillis()));
        // A key on the request wins. Only a null key falls back to the GoogleMatrixApiKey
        // environment value.
        String apiKey = etaRequest.getApiKey() == null ? ((MainApplication) ctx.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.GoogleMatrixApiKey) : etaRequest.getApiKey();
        String apiKeyParam = String.format("key=%s", apiKey);
        // Example: origin -34.6,-58.4 and destination -34.9,-57.9 give
        // mode=driving&language=es&units=metric&origins=-34.6,-58.4&destinations=-34.9,-57.9&departure_time=<millis>&key=<key>.
        String queryString = String.format("%s&%s&%s&%s&%s", firstPart, origins, destinations, departureTime, apiKeyParam);

        setGet(queryString);

        super.execute(response, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected ETAResponse prepareResponse(HttpAsyncResponse rawResponse) throws JSONException {
        JSONObject jsonResponse = rawResponse.asJSON();
        // Created before the status check and returned either way, so a non-OK status gives an
        // ETAResponse with no values set here.
        ETAResponse etaResponse = new ETAResponse();

        if (jsonResponse.has("status") && jsonResponse.getString("status") != null && jsonResponse.getString("status").equals("OK")) {
            JSONArray rows = jsonResponse.getJSONArray("rows");

            for (int i = 0; i < rows.length(); i++) {
                JSONObject rowItem = rows.getJSONObject(i);

                if (rowItem.has("elements")) {
                    JSONArray elements = rowItem.getJSONArray("elements");

                    for (int j = 0; j < elements.length(); j++) {
                        if (elements.getJSONObject(j).has("duration") && elements.getJSONObject(j).getJSONObject("duration").has("value")) {
                            // value is read as an int, in the units the request asks for
                            // (units=metric). Distance is stored in meters and duration in
                            // seconds.
                            etaResponse.setDurationSeconds(elements.getJSONObject(j).getJSONObject("duration").getInt("value"));
                        }

                        if (elements.getJSONObject(j).has("distance") && elements.getJSONObject(j).getJSONObject("distance").has("value")) {
                            etaResponse.setDistanceMeters(elements.getJSONObject(j).getJSONObject("distance").getInt("value"));
                        }

                        // duration_in_traffic is checked after duration in the same element, so
                        // when present it replaces the plain duration set above.
                        if (elements.getJSONObject(j).has("duration_in_traffic") && elements.getJSONObject(j).getJSONObject("duration_in_traffic").has("value")) {
                            etaResponse.setDurationSeconds(elements.getJSONObject(j).getJSONObject("duration_in_traffic").getInt("value"));
                        }
                    }
                }
            }
        }

        return etaResponse;
    }
}
