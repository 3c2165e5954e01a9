/*
 * Shows a trip's passengers, one row each with name, document, optional nationality, optional
 * ticket identifier and seat. The first constructor ties rows to a detail fragment, making each
 * row clickable so that it passes its TripPerson to selectPassenger. The second constructor has no
 * fragment but can show each passenger's status, colored by state. For sold tickets, that status
 * is judged against the trip's departure date.
 */
package com.melsatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melsatro.R;
import com.melsatro.entities.TripPerson;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.TextUtils;
import com.melsatro.view.fragments.triplist.TripsDetailPassengersFragment;

import java.util.Calendar;
import java.util.List;

public class PassengerAdapter extends BaseAdapter {
    Context _context;

    List _passengersList;

    private LayoutInflater inflater = null;

    TripsDetailPassengersFragment _tripsDetailPassengerFragment;

    /**
     * Read only when status is shown; it must be set whenever _showAllStatus is true, since a sold
     * ticket compares against it.
     */
    private Calendar _tripDepartureDate = null;

    /**
     * Stays false with the fragment constructor, so rows built that way never show a status.
     */
    private boolean _showAllStatus = false;

    public PassengerAdapter(Context context, List passengersList, TripsDetailPassengersFragment tripsDetailPassengerFragment) {
        _context = context;
        _passengersList = passengersList;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _tripsDetailPassengerFragment = tripsDetailPassengerFragment;
    }

    /**
     * Non-clickable variant: with no fragment, getView sets no tag and no click listener.
     */
    public PassengerAdapter(Context context, List passengersList, Calendar tripDepartureDate, boolean showAllStatus) {
        _context = context;
        _passengersList = passengersList;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _tripsDetailPassengerFragment = null;

        _tripDepartureDate = tripDepartureDate;

        _showAllStatus = showAllStatus;
    }

    @Override
    public int getCount() {
        return (_passengersList == null) ? 0 : _passengersList.size();
    }

    @Override
    public Object getItem(int position) {
        return _passengersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        TripPerson tripPerson = (TripPerson) _passengersList.get(position);

        // Every call inflates a new row, so the visibility flags set below never carry over from
        // another passenger.
        View v = inflater.inflate(R.layout.item_passenger, null);

        holder.name = v.findViewById(R.id.item_passenger_name);
        holder.name.setText(String.format("%s %s", tripPerson.getFirstName(), tripPerson.getLastName()));

        holder.docType = v.findViewById(R.id.item_passenger_doctype);
        holder.docType.setText(tripPerson.getDniTypeDescription());

        holder.docNumber = v.findViewById(R.id.item_passenger_docnumber);
        holder.docNumber.setText(tripPerson.getDni());

        holder.nationality = v.findViewById(R.id.item_passenger_nationality);

        // Nationality is hidden when it is null or empty; otherwise it is shown with a leading
        // dash.
        if(TextUtils.isNullOrEmpty(tripPerson.getNationality())) {
            holder.nationality.setVisibility(View.GONE);
        } else {
            holder.nationality.setText("-  " + tripPerson.getNationality());
            holder.nationality.setVisibility(View.VISIBLE);
        }

        holder.ticketIdentifier = v.findViewById(R.id.item_passenger_ticket_identifier);
        holder.ticketIdentifierLabel = v.findViewById(R.id.item_passenger_ticket_identifier_label);

        // Label and value are hidden or shown together, so a missing ticket identifier leaves no
        // empty label behind.
        if(TextUtils.isNullOrEmpty(tripPerson.getTicketIdentifier())) {
            holder.ticketIdentifierLabel.setVisibility(View.GONE);
            holder.ticketIdentifier.setVisibility(View.GONE);
        } else {
            holder.ticketIdentifier.setText(tripPerson.getTicketIdentifier());
            holder.ticketIdentifierLabel.setVisibility(View.VISIBLE);
            holder.ticketIdentifier.setVisibility(View.VISIBLE);
        }

        holder.seatNumber = v.findViewById(R.id.item_passenger_seat_number);
        holder.seatNumber.setText(tripPerson.getSeatNumber());

        if (_showAllStatus){
            holder.status = v.findViewById(R.id.item_passenger_status);

            // Matches the exact status strings; a status other than the three cases leaves the
            // status view as inflated.
            switch(tripPerson.getStatus())
            {
                case "Vendido":
                    // A sold ticket is valid while departure is still in the future. When the
                    // difference is 0 milliseconds or less, it shows as expired.
                    if (_tripDepartureDate.getTimeInMillis() - DateUtils.getActualDateTime().getTimeInMillis() > 0) {
                        holder.status.setText(_context.getString(R.string.passenger_status_valid));
                        holder.status.setTextColor(ContextCompat.getColor(_context, R.color.colorStatusValid));
                    }
                    else {
                        holder.status.setText(_context.getString(R.string.passenger_status_expired));
                        holder.status.setTextColor(ContextCompat.getColor(_context, R.color.colorStatusExpired));
                    }
                    break;
                case "Devuelto":
                    // Refunded and canceled tickets show the status string itself, each with its
                    // own color.
                    holder.status.setText(tripPerson.getStatus());
                    holder.status.setTextColor(ContextCompat.getColor(_context, R.color.colorStatusRefund));
                    break;
                case "Anulado":
                    holder.status.setText(tripPerson.getStatus());
                    holder.status.setTextColor(ContextCompat.getColor(_context, R.color.colorStatusCanceled));
                    break;
            }
        }

        if(_tripsDetailPassengerFragment != null){
            // The passenger travels as the row tag, so the click listener reads it back from the
            // clicked view rather than capturing the position.
            v.setTag(tripPerson);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _tripsDetailPassengerFragment.selectPassenger((TripPerson) v.getTag());
                }
            });
        }

        return v;
    }

    public class Holder
    {
        TextView name;
        TextView docType;
        TextView docNumber;
        TextView nationality;
        TextView ticketIdentifier;
        TextView ticketIdentifierLabel;
        TextView seatNumber;
        TextView status;
    }
}
