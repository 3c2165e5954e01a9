/*
 * Mutable bean for an arrival-time query, holding a departure time, departure and arrival
 * coordinates, and an API key, each with a getter and a setter.
 */
package com.melsatro.http.requests;

import java.util.Calendar;

public class ETARequest {

    /**
     * The setter keeps the caller's Calendar reference, so changing that Calendar afterwards also
     * changes this request.
     */
    private Calendar departureTime;
    /**
     * Coordinates default to 0.0 when never set, and that value cannot be told apart from a real
     * zero latitude or longitude.
     */
    private double departureLatitude;
    private double departureLongitude;
    private double arriveLatitude;
    private double arriveLongitude;
    private String apiKey;

    public Calendar getDepartureTime() {
        return departureTime;
    }
    public void setDepartureTime(Calendar departureTime) {
        this.departureTime = departureTime;
    }
    public double getDepartureLatitude() {
        return departureLatitude;
    }
    public void setDepartureLatitude(double departureLatitude) {
        this.departureLatitude = departureLatitude;
    }
    public double getDepartureLongitude() {
        return departureLongitude;
    }
    public void setDepartureLongitude(double departureLongitude) {
        this.departureLongitude = departureLongitude;
    }
    public double getArriveLatitude() {
        return arriveLatitude;
    }
    public void setArriveLatitude(double arriveLatitude) {
        this.arriveLatitude = arriveLatitude;
    }
    public double getArriveLongitude() {
        return arriveLongitude;
    }
    public void setArriveLongitude(double arriveLongitude) {
        this.arriveLongitude = arriveLongitude;
    }
    public String getApiKey() {
        return apiKey;
    }
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
