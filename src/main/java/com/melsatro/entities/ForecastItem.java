/*
 * Holds one forecast period: its time, maximum and minimum temperature, description and icon code.
 * It keeps a Context so it can turn the icon code into a bundled drawable.
 */
package com.melsatro.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatro.utils.DateUtils;

import java.util.Calendar;

public class ForecastItem {
    private Context _ctx;
    private Calendar _datetime;

    private double _maxTemperature;
    private double _minTemperature;
    private String _weatherDescription;
    private String _imgUrl;
    private String _imgIconCode;

    public ForecastItem(Context ctx){
        _ctx=ctx;
    }

    public Calendar getDatetime() {
        return _datetime;
    }

    public void setDatetime(Calendar value){
        _datetime=value;
    }

    public String getDay() {
        // Appends "hs" to the date text that DateUtils.formatDate returns for the pattern "EEEE
        // HH".
        return String.format("%shs",DateUtils.formatDate(_datetime,"EEEE HH"));
    }

    public double getMaxTemperature(){
        return _maxTemperature;
    }

    public void setMaxTemperature(double value){
        _maxTemperature=value;
    }

    public double getMinTemperature(){
        return _minTemperature;
    }

    public void setMinTemperature(double value){
        _minTemperature=value;
    }

    public String getWeatherDescription(){
        return _weatherDescription;
    }

    public void setWeatherDescription(String value){
        _weatherDescription=value;
    }

    public Bitmap getImg(){
        Bitmap img = null;
        try {
            // Looks up a drawable named "weather_" plus the icon code in this app's package;
            // getIdentifier returns 0 when no such resource exists.
            int identifier = _ctx.getResources().getIdentifier("weather_" + _imgIconCode,"drawable", _ctx.getPackageName());

            img = BitmapFactory.decodeResource(_ctx.getResources(), identifier);
        } catch (Exception e){
            e.printStackTrace();
        }

        return img;
    }

    public void setImgIconCode(String value){
        _imgIconCode=value;
    }

    public void setImgUrl(String value){
        _imgUrl=value;
    }
}
