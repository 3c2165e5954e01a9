/*
 * Carries out the refund of one ticket and shows the outcome. The trip, ticket identifier and user
 * session id arrive as arguments, and the refund result is kept in saved state. On view creation
 * the refund request is sent unless a saved result can be shown again or a request is already
 * under way. The result chooses between the success screen, which also marks the passenger as
 * refunded in the trip, and the error screen. After a successful refund back navigation is
 * blocked, and the finish button clears the flow history, hands the trip to the application and
 * opens the trip list.
 */
package com.melsatro.view.fragments.triplist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.entities.ResultadoDevolucion;
import com.melsatro.entities.Trip;
import com.melsatro.entities.TripPerson;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.NavigationManager;
import com.melsatro.navigation.SimpleFlow;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.TextUtils;
import com.melsatro.view.fragments.BaseFragment;

public class TripsDetailRefundFinishFragment extends BaseFragment<SimpleFlow> {
    private View _rootView;
    private Trip _trip;
    private String _ticketIdentifier;
    private String _userSessionId;
    /**
     * Service result; null until a response arrives or is restored, and left unchanged when the
     * call itself fails.
     */
    private ResultadoDevolucion _result;
    /**
     * True while the refund request is outstanding; because the instance is retained, the flag
     * keeps its value across activity recreation and stops onCreateView from sending a second
     * request.
     */
    private boolean _refunding;

    public TripsDetailRefundFinishFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);

        if(getArguments() != null)
        {
            _trip = getArguments().getParcelable("trip");
            _ticketIdentifier = getArguments().getString("ticketIdentifier");
            _userSessionId = getArguments().getString("userSessionId");
        }
        // Saved values, including the result, replace the argument values.
        if(savedInstanceState != null)
        {
            _trip = savedInstanceState.getParcelable("trip");
            _ticketIdentifier = savedInstanceState.getString("ticketIdentifier");
            _userSessionId = savedInstanceState.getString("userSessionId");
            _result = savedInstanceState.getParcelable("result");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        savedInstanceState.putParcelable("trip", _trip);
        savedInstanceState.putString("ticketIdentifier", _ticketIdentifier);
        savedInstanceState.putString("userSessionId", _userSessionId);
        savedInstanceState.putParcelable("result", _result);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null)
        {
            if(savedInstanceState.getParcelable("trip") != null)
                _trip = savedInstanceState.getParcelable("trip");
            if(savedInstanceState.getString("ticketIdentifier") != null)
                _ticketIdentifier = savedInstanceState.getString("ticketIdentifier");
            if(savedInstanceState.getString("userSessionId") != null)
                _userSessionId = savedInstanceState.getString("userSessionId");
            if(savedInstanceState.getParcelable("result") != null)
                _result = savedInstanceState.getParcelable("result");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        _rootView = inflater.inflate(R.layout.fragment_trips_detail_refund_finish, container, false);
        setUpFinishButton();

        // A saved result is shown again instead of sending the refund a second time. A new request
        // goes out only when no result was saved and none is still under way.
        if(savedInstanceState != null)
        {
            _result = savedInstanceState.getParcelable("result");
            if(_result != null)
            {
                // The result's success flag picks the screen, as it does when the response first
                // arrives.
                if (_result.getExito())
                    showSuccess();
                else
                    showError();
            }
            else if(!_refunding)
                refundTickets();
        }
        else
            refundTickets();

        return _rootView;
    }

    private void setUpFinishButton()
    {
        Button finish = _rootView.findViewById(R.id.trip_detail_refund_finish_btn);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is cleared first, and the trip, whose passenger status showSuccess
                // changed after a successful refund, is stored on the application before the trip
                // list opens.
                _flow.cleanHistory();
                ((MainApplication)getActivity().getApplication()).setRefundTrip(_trip);
                _flow.go(new TripsFragment(), getString(R.string.trip_list_title));
            }
        });
    }

    private void refundTickets()
    {
        _flow.showProgress(true);
        // Set before the request goes out so a view recreated before the callback does not send it
        // again.
        _refunding = true;
        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).refundTickets(_ticketIdentifier, _userSessionId, new ModelServiceResponse<ResultadoDevolucion>() {
            @Override
            public void onSuccess(ResultadoDevolucion response) {
                _refunding = false;
                _result = response;

                // The success flag picks both the screen and the analytics event; a failed call
                // further down shows the error screen and logs no event.
                if(_result.getExito())
                {
                    showSuccess();
                    AnalyticsLog.logEvent(getString(R.string.analytics_event_load_travels_refund_finish_ok), new Bundle());
                }
                else
                {
                    showError();
                    AnalyticsLog.logEvent(getString(R.string.analytics_event_load_travels_refund_finish_error), new Bundle());
                }
                _flow.showProgress(false);
            }

            @Override
            public void onError(String details) {
                _refunding = false;
                // _result is not touched here, so showError uses the default texts when no earlier
                // result exists.
                showError();
                _flow.showProgress(false);
            }
        });
    }

    @Override
    public NavigationManager.BackAction onBackAction() {
        // Once a refund has succeeded, back does nothing and the user leaves through the finish
        // button; a failed or pending refund keeps the default back behavior.
        if (_result != null && _result.getExito())
            return NavigationManager.BackAction.Nothing;
        else
            return super.onBackAction();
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

    private void showSuccess()
    {
        ImageView img = _rootView.findViewById(R.id.trip_detail_refund_finish_img);
        TextView title = _rootView.findViewById(R.id.trip_detail_refund_finish_title);
        TextView description = _rootView.findViewById(R.id.trip_detail_refund_finish_description);

        img.setImageResource(R.drawable.ok_image);
        title.setText(getString(R.string.trip_detail_refund_finish_success_title));
        description.setText(getString(R.string.trip_detail_refund_finish_success_description));

        // Marks only the first passenger whose ticket identifier equals the refunded one as
        // "Devuelto"; this also runs when a saved result is restored, setting the same value
        // again.
        for (TripPerson passenger : _trip.getPassengers()) {
            if(passenger.getTicketIdentifier().equals(_ticketIdentifier))
            {
                passenger.setStatus("Devuelto");
                break;
            }
        }
    }

    private void showError()
    {
        ImageView img = _rootView.findViewById(R.id.trip_detail_refund_finish_img);
        TextView title = _rootView.findViewById(R.id.trip_detail_refund_finish_title);
        TextView description = _rootView.findViewById(R.id.trip_detail_refund_finish_description);

        img.setImageResource(R.drawable.error_image);

        // Title and description fall back separately: a result with a friendly title but an empty
        // description shows the service title with the default description, and with no result
        // both defaults are shown.
        if(_result == null || TextUtils.isNullOrEmpty(_result.getTituloAmigable()))
            title.setText(getString(R.string.trip_detail_refund_finish_error_title));
        else
            title.setText(_result.getTituloAmigable());

        if(_result == null || TextUtils.isNullOrEmpty(_result.getDescripcionAmigable()))
            description.setText(getString(R.string.trip_detail_refund_finish_error_description));
        else
            description.setText(_result.getDescripcionAmigable());
    }
}
