/*
 * Lists passengers by full name only, one row per Pasajero, reusing the single-text-line layout of
 * the other-service info list.
 */
package com.melsatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.entities.Pasajero;

import java.util.List;

public class PassengersAdapter extends BaseAdapter {
    Context context;

    List passengersList;

    private LayoutInflater inflater = null;

    public PassengersAdapter(Context context, List passengersList) {
        this.context = context;
        this.passengersList = passengersList;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (passengersList == null) ? 0 : passengersList.size();
    }

    @Override
    public Object getItem(int position) {
        return passengersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        // Entries must be Pasajero objects; the row text is the first name and last name joined by
        // a space.
        Pasajero pasajero = (Pasajero) passengersList.get(position);

        // A new row is inflated on every call, ignoring convertView; the Holder is local to this
        // call.
        View v = inflater.inflate(R.layout.item_other_service_info, null);

        holder.name = v.findViewById(R.id.ticket_service_info_other_item);
        holder.name.setText(String.format("%s %s", pasajero.getNombre(), pasajero.getApellido()));

        return v;
    }

    public class Holder
    {
        TextView name;
    }
}
