/*
 * Requests a weather forecast for a location from the base URL configured as CDPNotificationApi
 * instead of the default one. Gson serializes the request object into a JSON body. The JSON reply
 * is mapped onto a Forecast holding the current conditions, plus one ForecastItem per entry in the
 * optional Forecast array.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.Forecast;
import com.melsatro.entities.ForecastItem;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.WeatherForecastRequest;
import com.melsatro.utils.DateUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast extends BaseOkHttpService {
    private Context _ctx;

    public WeatherForecast(Context ctx) {
        super(ctx,
                ((MainApplication)ctx.getApplicationContext())
                        .getEnvironmentManager()
                        .getResourceString(EnvironmentVariables.CDPNotificationApi));
        _ctx = ctx;
        // Set after super, so the resource is appended to the alternate base URL.
        setResource("WeatherForecast/GetByLocation");
    }

    public void execute(WeatherForecastRequest request, BaseServiceResponse responseHandler) {
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(request);
        setPostJSON(jsonRequest);
        super.execute(responseHandler, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected Forecast prepareResponse(HttpAsyncResponse response) throws ParseException, JSONException {
        // The reply is read directly, without validResponse; a failed call yields null JSON and
        // therefore onError.
        JSONObject json = response.asJSON();
        if(json == null){
            return null;
        }

        Forecast result = new Forecast(ctx);
        // Every key read for the current conditions is required; a missing one throws
        // JSONException and ends in onError.
        result.setDatetime(DateUtils.parseDate(json.getString("CurrentDate"), "yyyy-MM-dd'T'HH:mm:ssZ", 0));
        result.setCurrentTemperature(json.getDouble("CurrentTemperature"));
        result.setMinTemperature(json.getDouble("MinTemperature"));
        result.setMaxTemperature(json.getDouble("MaxTemperature"));
        result.setImgUrl(json.getString("WeatherUrl"));
        result.setImgIconCode(json.getString("WeatherIcon"));
        result.setWeatherDescription(json.getString("WeatherDescription"));

        List<ForecastItem> list = result.getForecast();
        JSONArray jsonList = null;

        // The Forecast array is optional; without it, the list returned by getForecast gets no
        // items.
        if(json.has("Forecast")){
            jsonList = json.getJSONArray("Forecast");
        }

        if(jsonList!= null){
            for(int i =0;i<jsonList.length();i++){
                JSONObject row = jsonList.getJSONObject(i);
                ForecastItem item = new ForecastItem(_ctx);
                // Items use the same date pattern as the current values, are added in array order,
                // and carry no current temperature.
                item.setDatetime(DateUtils.parseDate(row.getString("CurrentDate"), "yyyy-MM-dd'T'HH:mm:ssZ", 0));
                item.setMinTemperature(row.getDouble("MinTemperature"));
                item.setMaxTemperature(row.getDouble("MaxTemperature"));
                item.setImgUrl(row.getString("WeatherUrl"));
                item.setImgIconCode(row.getString("WeatherIcon"));
                item.setWeatherDescription(row.getString("WeatherDescription"));
                list.add(item);
            }
        }

        return result;
    }
}
