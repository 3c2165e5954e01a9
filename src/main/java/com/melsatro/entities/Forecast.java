/*
 * Extends ForecastItem with a current temperature and a list of forecast entries; the list starts
 * empty in the constructor, and getForecast hands out that live list for callers to fill.
 */
package com.melsatro.entities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Forecast extends ForecastItem {
    private List _forecast;
    private double _currentTemperature;

    public Forecast(Context ctx){
        super(ctx);
        _forecast = new ArrayList();
    }

    public List getForecast() {
        return _forecast;
    }

    public double getCurrentTemperature() {
        return _currentTemperature;
    }

    public void setCurrentTemperature(double value){
        _currentTemperature=value;
    }
}
