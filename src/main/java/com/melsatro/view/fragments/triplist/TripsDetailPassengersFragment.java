/*
 * Shows a trip's passengers as a list of rows built by PassengerAdapter and, when one is picked,
 * acts according to the action number passed in the arguments. The trip and action come from the
 * "trip" and "action" arguments and are written back on save; on recreation the saved values
 * replace the argument values. With action 2 the list holds the trip's active passengers, and
 * selecting one opens the refund confirmation for that passenger's ticket. With any other action
 * the list holds the resend passengers; action 1 then resends the picked passenger's tickets and
 * returns to the trip detail.
 */
package com.melsatro.view.fragments.triplist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsatro.R;
import com.melsatro.adapters.PassengerAdapter;
import com.melsatro.entities.Trip;
import com.melsatro.entities.TripPerson;
import com.melsatro.navigation.SimpleFlow;
import com.melsatro.view.fragments.BaseFragment;

public class TripsDetailPassengersFragment extends BaseFragment<SimpleFlow> {

    private View _rootView;
    private Trip _trip;
    /**
     * Selects both the list contents and what selection does: 2 lists active passengers for
     * refund, 1 lists resend passengers for resending, and any other value lists resend passengers
     * while selection does nothing.
     */
    private int _action;
    private LinearLayout _passengerList;

    public TripsDetailPassengersFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);

        if(getArguments() != null)
        {
            _trip = getArguments().getParcelable("trip");
            _action = getArguments().getInt("action");
        }
        // Read after the arguments so that on recreation the saved trip and action overwrite the
        // argument values.
        if(savedInstanceState != null)
        {
            _trip = savedInstanceState.getParcelable("trip");
            _action = savedInstanceState.getInt("action");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        savedInstanceState.putParcelable("trip", _trip);
        savedInstanceState.putInt("action", _action);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        _rootView = inflater.inflate(R.layout.fragment_trips_detail_passengers, container, false);

        _passengerList = _rootView.findViewById(R.id.fragment_trips_detail_passengers_list);
        populatePassengersList();

        return _rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    private void populatePassengersList()
    {
        // Rows are built on each view creation by asking the adapter for every position with no
        // recycled view and no parent, then added one by one to the LinearLayout; e.g. three
        // passengers give three child rows.
        PassengerAdapter adapter = new PassengerAdapter(getActivity(), (_action == 2) ? _trip.getActivePassengers() : _trip.getResendPassengers(), this);
        int count = adapter.getCount();

        for(int i=0; i<count; i++)
        {
            View view = adapter.getView(i, null, null);
            _passengerList.addView(view);
        }
    }

    public void selectPassenger(TripPerson passenger)
    {
        // Action 1 resends the passenger's tickets, action 2 starts a refund
        switch(_action)
        {
            case 1:
                // The resend receives this passenger's ticket identifier as a string; the user is
                // then sent back to the trip detail for the same trip.
                TripsDetailFragment.resendTickets(_flow, getActivity().getBaseContext(), this, String.valueOf(passenger.getTicketIdentifier()));
                _flow.go(new TripsDetailFragment(), getString(R.string.trip_detail_title), _trip);
                break;
            case 2:
                // Hands the trip and this passenger's ticket identifier to the refund confirmation
                // screen.
                _flow.go(new TripsDetailRefundConfirmFragment(), getString(R.string.trip_detail_refund_title), _trip, passenger.getTicketIdentifier());
                break;
        }
    }
}
