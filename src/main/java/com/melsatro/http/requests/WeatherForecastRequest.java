/*
 * Holds a latitude and longitude pair as doubles; both stay 0.0 until set.
 */
package com.melsatro.http.requests;

public class WeatherForecastRequest {
    private double Latitude;
    private double Longitude;

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }
}
