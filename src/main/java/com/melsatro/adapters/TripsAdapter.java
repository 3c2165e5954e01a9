/*
 * Shows the user's trips as clickable rows with company logo, date, places, service quality,
 * times, duration and passenger count. Each row is built fresh in getView and carries its Trip as
 * the tag, and a click hands that Trip to the fragment's selectTrip. The logo is requested through
 * ImageUtils.getServiceImage with a callback that sets the bitmap on that row's image view when
 * the download reports back.
 */
package com.melsatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.entities.Trip;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.ImageDownloader;
import com.melsatro.utils.ImageUtils;
import com.melsatro.view.fragments.triplist.TripsFragment;

import java.util.List;

public class TripsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Log tag for failures while starting the logo load.
     */
    private final String TAG = "Trips";

    private MainApplication _mainApp;

    Context _context;

    List _trips;

    TripsFragment _tripsFragment;

    public TripsAdapter(Activity activity, List trips, TripsFragment tripsFragment) {
        _context = activity;
        _trips = trips;

        // The application object is passed to the image helper for each logo request.
        _mainApp = (MainApplication) activity.getApplication();

        _tripsFragment = tripsFragment;

        inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (_trips == null) ? 0 : _trips.size();
    }

    @Override
    public Object getItem(int position) {
        return _trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        final Trip trip = (Trip) _trips.get(position);

        // A new row is built per call, so an image callback always writes to the image view of the
        // row that started it, not a recycled one.
        View v = inflater.inflate(R.layout.item_trip_list, null);

        holder.companyImg = v.findViewById(R.id.item_trips_list_company_img);

        holder.tripDate = v.findViewById(R.id.item_trips_list_date);

        holder.departurePlace = v.findViewById(R.id.item_trips_list_departure_place);

        holder.arrivePlace = v.findViewById(R.id.item_trips_list_arrive_place);

        holder.quality = v.findViewById(R.id.item_trips_list_quality);

        holder.passengersQty = v.findViewById(R.id.item_trips_list_passengers_qty);

        holder.departureTime = v.findViewById(R.id.item_trips_list_departure_time);

        holder.arriveTime = v.findViewById(R.id.item_trips_list_arrive_time);

        holder.durationTime = v.findViewById(R.id.item_trips_list_duration);

        String imagePath = trip.getCompanyImageURL();

        // No logo request is made for a null or empty URL; the image view then keeps its layout
        // default.
        if(!TextUtils.isEmpty(imagePath)){
            try{
                ImageUtils.getServiceImage(_mainApp, imagePath,
                        new ImageDownloader.ImageDownloaded() {
                            @Override
                            public void imageDownloaded(Bitmap bitmap) {
                                // When the download yields no bitmap, the trip's stored company
                                // image is used instead.
                                if(bitmap == null){
                                    bitmap = trip.getCompanyImage().getImage();
                                }

                                holder.companyImg.setImageBitmap(bitmap);
                            }
                        });
            }
            catch(Exception ex){
                // A failure while starting the request is logged, and the row is still returned
                // without a logo.
                AppLog.e(TAG, "Failed to load company image.", ex);
            }
        }

        holder.tripDate.setText(DateUtils.formatDate(trip.getDepartureDate()));

        holder.departurePlace.setText(trip.getDeparturePlace().getDescripcion());

        holder.arrivePlace.setText(trip.getArrivalPlace().getDescripcion());

        holder.quality.setText(trip.getQuality());

        holder.departureTime.setText(DateUtils.formatHours(trip.getDepartureDate()));

        // Arrival date may be null, which leaves the arrival time blank; the departure date is
        // formatted unconditionally.
        holder.arriveTime.setText((trip.getArrivalDate() == null) ? "": DateUtils.formatHours(trip.getArrivalDate()));

        holder.durationTime.setText(trip.getDurationText());

        // The count is the size of the trip's passenger list.
        holder.passengersQty.setText(String.valueOf(trip.getPassengers().size()));

        // The tag lets the click listener read the Trip from the clicked view.
        v.setTag(trip);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tripsFragment.selectTrip((Trip) v.getTag());
            }
        });

        return v;
    }

    public class Holder
    {
        ImageView companyImg;
        TextView tripDate;
        TextView departurePlace;
        TextView arrivePlace;
        TextView quality;
        TextView passengersQty;
        TextView departureTime;
        TextView arriveTime;
        TextView durationTime;
    }
}
