/*
 * Shows a list of forecast days, building each row from a ForecastItem: its day, weather
 * description, rounded high and low temperatures, and icon bitmap.
 */
package com.melsatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.entities.ForecastItem;

import java.util.List;

public class ForecastAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    Context _context;

    List _forecast;

    public ForecastAdapter(Context context, List forecast) {
        _context = context;
        _forecast = forecast;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (_forecast == null)? 0 : _forecast.size();
    }

    @Override
    public Object getItem(int position) {
        return _forecast.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        ForecastItem forecastItem = (ForecastItem) _forecast.get(position);

        // Each call inflates a new row and ignores convertView; the Holder only names the views
        // while this row is filled.
        View v = inflater.inflate(R.layout.item_forecast, null);

        holder.day = v.findViewById(R.id.item_forecast_day);
        holder.day.setText(forecastItem.getDay());

        holder.description = v.findViewById(R.id.item_forecast_description);
        holder.description.setText(String.valueOf(forecastItem.getWeatherDescription()));

        holder.max = v.findViewById(R.id.item_forecast_max);
        // Math.round rounds half up before formatting, so 21.5 shows as "22°" and -0.5 as "0°".
        holder.max.setText(String.format("%d°",Math.round(forecastItem.getMaxTemperature())));

        holder.min = v.findViewById(R.id.item_forecast_min);
        holder.min.setText(String.format("%d°", Math.round(forecastItem.getMinTemperature())));

        holder.img = v.findViewById(R.id.item_forecast_icon);
        holder.img.setImageBitmap(forecastItem.getImg());

        return v;
    }

    /**
     * Groups the row's views while the row is filled; it is not attached to the row as a tag.
     */
    public class Holder
    {
        TextView day;
        TextView description;
        TextView max;
        TextView min;
        ImageView img;
    }
}
