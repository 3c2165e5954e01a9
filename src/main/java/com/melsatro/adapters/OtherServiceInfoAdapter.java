/*
 * Lists other service information as plain text lines, one row per entry of the given list, each
 * shown in a single text view.
 */
package com.melsatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatro.R;

import java.util.List;

public class OtherServiceInfoAdapter extends BaseAdapter {
    Context context;

    List otherServicesList;

    private LayoutInflater inflater = null;

    public OtherServiceInfoAdapter(Context context, List otherServicesList) {
        this.context = context;
        this.otherServicesList = otherServicesList;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (otherServicesList == null) ? 0 : otherServicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return otherServicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        // Entries are cast to String, so the list must hold only strings.
        String serviceInfoOther = (String) otherServicesList.get(position);

        // A new row is inflated on every call and convertView is not reused; the Holder only names
        // views while this row is filled.
        View v = inflater.inflate(R.layout.item_other_service_info, null);

        holder.name = v.findViewById(R.id.ticket_service_info_other_item);
        holder.name.setText(serviceInfoOther);

        return v;
    }

    public class Holder
    {
        TextView name;
    }
}
