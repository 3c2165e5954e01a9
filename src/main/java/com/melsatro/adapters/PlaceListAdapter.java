package com.melsatro.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.entities.Parada;
import com.melsatro.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceListAdapter extends BaseAdapter {
    Context context;

    List placeList;

    /**
     * The list given to the constructor; every filtering starts from it.
     */
    private final List allPlaces;

    private LayoutInflater inflater = null;

    private ValueFilter valueFilter;

    public PlaceListAdapter(Context context, List placeList) {
        this.context = context;
        this.placeList = placeList;
        this.allPlaces = placeList;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (placeList == null) ? 0 : placeList.size();
    }

    @Override
    public Object getItem(int position) {
        return placeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        Parada place = (Parada) placeList.get(position);

        View v = inflater.inflate(R.layout.item_place, null);

        holder.name = v.findViewById(R.id.item_place_lbl);
        // The values are inserted as-is into an HTML string. Description "A", province "B" and
        // country "C" give "A <small>(B) (C)</small>", which shows the province and country
        // smaller.
        holder.name.setText(Html.fromHtml(String.format("%s <small>(%s) (%s)</small>", place.getDescripcion(), place.getProvincia(), place.getPais())));

        return v;
    }

    public class Holder
    {
        TextView name;
    }

    /**
     * A single filter is created on first use and reused afterwards.
     */
    public Filter getFilter() {
        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();

            if(constraint != null && constraint.length()>0){
                // The constraint is lowercased and passed through removeAccents.
                // getFiltrableDescription is then tested with contains as it is.
                constraint = TextUtils.removeAccents(constraint.toString().toLowerCase(), true);
                ArrayList<Parada> filterList=new ArrayList<>();

                // This runs on a worker thread over the whole list, which is never reassigned.
                for (int i=0; i < allPlaces.size(); i++) {
                    if((((Parada)allPlaces.get(i)).getFiltrableDescription()).contains(constraint)){
                        filterList.add((Parada) allPlaces.get(i));
                    }
                }

                results.count=filterList.size();
                results.values=filterList;
            }else{
                results.count=allPlaces.size();
                results.values=allPlaces;
            }

            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result replaces the shown placeList; the next filtering still starts from the
            // whole list, and an empty constraint shows the whole list again.
            placeList=(List)results.values;
            notifyDataSetChanged();
        }
    }
}
