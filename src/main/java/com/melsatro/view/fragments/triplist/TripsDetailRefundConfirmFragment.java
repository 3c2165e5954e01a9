/*
 * Loads the refund quote for one ticket and lets the user confirm it. On view creation the content
 * and the refund button stay hidden behind a progress indicator while the refund info for the
 * ticket is requested. A non-null voucher fills every field and reveals them, while a null voucher
 * or a service error shows an error and returns to the trip detail. The refund button opens an
 * accept/cancel dialog, and accepting moves to the refund finish screen with the trip, the ticket
 * identifier and the voucher's user session id. The trip, voucher and ticket identifier are kept
 * in saved state across recreation.
 */
package com.melsatro.view.fragments.triplist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.dialogs.AlertDialogFragment;
import com.melsatro.entities.Trip;
import com.melsatro.entities.Voucher;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.SimpleFlow;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.ImageDownloader;
import com.melsatro.utils.ImageUtils;
import com.melsatro.utils.UIUtils;
import com.melsatro.view.fragments.BaseFragment;

public class TripsDetailRefundConfirmFragment extends BaseFragment<SimpleFlow> {
    private View _rootView;
    private Trip _trip;
    /**
     * Refund quote from the service; null until a request succeeds or a saved one is restored, and
     * read by populateView and showConfirm.
     */
    private Voucher _voucher;
    private String _ticketIdentifier;
    private MainApplication _mainApp;

    public TripsDetailRefundConfirmFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);

        // Application object used as the context for the company image download; taken from the
        // activity here, so onCreate needs the fragment to be attached.
        _mainApp = (MainApplication) getActivity().getApplication();

        if(getArguments() != null)
        {
            _trip = getArguments().getParcelable("trip");
            _ticketIdentifier = getArguments().getString("ticketIdentifier");
        }
        // Saved values are read after the arguments so they replace them; unlike
        // onActivityCreated, a key missing here sets its field to null.
        if(savedInstanceState != null)
        {
            _trip = savedInstanceState.getParcelable("trip");
            _voucher = savedInstanceState.getParcelable("voucher");
            _ticketIdentifier = savedInstanceState.getString("ticketIdentifier");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        savedInstanceState.putParcelable("trip", _trip);
        savedInstanceState.putParcelable("voucher", _voucher);
        savedInstanceState.putString("ticketIdentifier", _ticketIdentifier);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only non-null saved values are applied, so a field already set in onCreate keeps its
        // value when its key is absent from the bundle.
        if(savedInstanceState != null)
        {
            if(savedInstanceState.getParcelable("trip") != null)
                _trip = savedInstanceState.getParcelable("trip");
            if(savedInstanceState.getParcelable("voucher") != null)
                _voucher = savedInstanceState.getParcelable("voucher");
            if(savedInstanceState.getString("ticketIdentifier") != null)
                _ticketIdentifier = savedInstanceState.getString("ticketIdentifier");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        _rootView = inflater.inflate(R.layout.fragment_trips_detail_refund_confirm, container, false);
        final ScrollView scroll = _rootView.findViewById(R.id.trip_detail_refund_confirm_scroll);
        final Button refund = _rootView.findViewById(R.id.trip_detail_refund_confirm_btn);

        // Both stay invisible, still taking layout space, until a voucher arrives, so no empty
        // fields or usable refund button appear during the request.
        scroll.setVisibility(View.INVISIBLE);
        refund.setVisibility(View.INVISIBLE);

        _flow.showProgress(true);
        // The request is sent on every view creation, including after recreation with a restored
        // voucher, and the callback works on the scroll and button references captured here.
        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getRefundInfo(_ticketIdentifier, new ModelServiceResponse<Voucher>() {
            @Override
            public void onSuccess(final Voucher response) {
                _voucher = response;

                // A successful call can still carry no voucher; that case shows the
                // refund-specific error text, while a failed call shows the generic service error,
                // and both leave through showTrip.
                if(_voucher != null)
                {
                    populateView();
                    scroll.setVisibility(View.VISIBLE);
                    refund.setVisibility(View.VISIBLE);
                }
                else {
                    UIUtils.showError(TripsDetailRefundConfirmFragment.this, null, getString(R.string.trip_detail_refund_confirm_error));
                    showTrip();
                }
                // Progress is turned off on every path, after the view has been filled or
                // navigation has started.
                _flow.showProgress(false);
            }

            @Override
            public void onError(String details) {
                UIUtils.showError(TripsDetailRefundConfirmFragment.this, null, getString(R.string.trip_list_service_error));
                showTrip();
                _flow.showProgress(false);
            }
        });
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

    /**
     * Fills the layout from _voucher, which the caller has checked to be non-null; _trip supplies
     * only the company image URL. It also wires the refund button to the confirmation dialog, so
     * the button acts only once a voucher has been shown.
     */
    private void populateView()
    {
        final ImageView companyImg = _rootView.findViewById(R.id.trip_detail_refund_company_img);
        TextView departureDateView = _rootView.findViewById(R.id.trip_detail_refund_departure_date);

        TextView departurePlaceView = _rootView.findViewById(R.id.trip_detail_refund_departure_place);
        TextView arrivePlaceView = _rootView.findViewById(R.id.trip_detail_refund_arrive_place);
        TextView qualityView = _rootView.findViewById(R.id.trip_detail_refund_quality);
        TextView departureTimeView = _rootView.findViewById(R.id.trip_detail_refund_departure_time);
        TextView arriveTimeView = _rootView.findViewById(R.id.trip_detail_refund_arrive_time);
        TextView durationView = _rootView.findViewById(R.id.trip_detail_refund_duration);

        TextView passengerNameView = _rootView.findViewById(R.id.trips_detail_refund_passenger_name);
        TextView seatNumberView = _rootView.findViewById(R.id.trips_detail_refund_passenger_seat_number);

        final TextView mpCodeView = _rootView.findViewById(R.id.trip_detail_refund_mp_code);
        final View mpCodeContainer = _rootView.findViewById(R.id.trip_detail_refund_mp_code_container);
        TextView ticketNumberView = _rootView.findViewById(R.id.trip_detail_refund_ticket_number);
        TextView amountSellView = _rootView.findViewById(R.id.trip_detail_refund_amount_sell);
        View taxesLabelView = _rootView.findViewById(R.id.trip_detail_refund_taxes_lbl);
        TextView taxesView = _rootView.findViewById(R.id.trip_detail_refund_taxes);

        TextView withholdingPercentageView = _rootView.findViewById(R.id.trip_detail_refund_withholding_percentage);
        TextView withholdingAmountView = _rootView.findViewById(R.id.trip_detail_refund_withholding_amount);
        TextView administrativeCostView = _rootView.findViewById(R.id.trip_detail_refund_administrative_cost);
        TextView totalRefundView = _rootView.findViewById(R.id.trip_detail_refund_total_refuund);

        Button refund = _rootView.findViewById(R.id.trip_detail_refund_confirm_btn);
        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirm();
            }
        });

        ImageUtils.getServiceImage(_mainApp, _trip.getCompanyImageURL(), new ImageDownloader.ImageDownloaded() {
            @Override
            public void imageDownloaded(Bitmap bitmap) {
                Bitmap imageToShow = bitmap;
                // The downloaded bitmap wins; if the download yields null, the voucher's company
                // image is used when present, otherwise the image view gets null.
                if(imageToShow == null && _voucher.getCompanyImage() != null)
                    imageToShow = _voucher.getCompanyImage().getImage();
                companyImg.setImageBitmap(imageToShow);
            }
        });

        departureDateView.setText(DateUtils.formatDate(_voucher.getFechaHoraPartida()));

        departurePlaceView.setText(_voucher.getOrigenDescrip());
        arrivePlaceView.setText(_voucher.getDestinoDescrip());
        qualityView.setText(_voucher.getDescripCalidad());
        departureTimeView.setText(DateUtils.formatHours(_voucher.getFechaHoraPartida()));
        arriveTimeView.setText(DateUtils.formatHours(_voucher.getFechaHoraArribo()));
        durationView.setText(_voucher.getDurationText());

        passengerNameView.setText(_voucher.getPasajeroNombre() + " " +_voucher.getPasajeroApellido());
        seatNumberView.setText(_voucher.getAsiento());

        // The payment code row appears only for a non-null, non-empty code; container and text are
        // toggled together so a hidden row takes no space.
        if(_voucher.getNroMercadoPago() != null && !"".equals(_voucher.getNroMercadoPago()))
        {
            mpCodeContainer.setVisibility(View.VISIBLE);
            mpCodeView.setVisibility(View.VISIBLE);
            mpCodeView.setText(_voucher.getNroMercadoPago());
        }
        else {
            mpCodeContainer.setVisibility(View.GONE);
            mpCodeView.setVisibility(View.GONE);
        }

        ticketNumberView.setText(_ticketIdentifier);
        // Shows the sold amount plus the transaction charge with two decimals in the device's
        // default locale; e.g. 1000.0 + 50.5 gives "$ 1050.50", with the decimal separator set by
        // that locale.
        amountSellView.setText(String.format("$ %.2f", _voucher.getImporteVendido() + _voucher.getCargoPorTransaccion()));

        // The tax line and its label are hidden only when the value is exactly zero; any other
        // value, negative included, is shown.
        if(_voucher.getPercepcionImpositiva() != 0)
            taxesView.setText(String.format("$ %.2f", _voucher.getPercepcionImpositiva()));
        else
        {
            taxesLabelView.setVisibility(View.GONE);
            taxesView.setVisibility(View.GONE);
        }

        // The percentage is appended with "%" as its plain string form, without the two-decimal
        // formatting used for the money fields.
        withholdingPercentageView.setText(String.valueOf(_voucher.getRetencionPorcentaje()) + "%");
        withholdingAmountView.setText(String.format("$ %.2f", _voucher.getRetencionValor()));
        administrativeCostView.setText(String.format("$ %.2f", _voucher.getCostoAdministrativo()));
        // The total comes straight from the voucher and is not computed from the amounts shown
        // above.
        totalRefundView.setText(String.format("$ %.2f", _voucher.getTotalADevolver()));
    }

    private void showTrip()
    {
        _flow.go(new TripsDetailFragment(), getString(R.string.trip_detail_title), _trip);
    }

    private void showConfirm()
    {
        // The template is filled with the passenger's full name and then the formatted departure
        // date, so the resource's placeholders must expect them in that order.
        String message = String.format(getResources().getString(R.string.trip_detail_refund_confirm_msg), (_voucher.getPasajeroNombre() + " " + _voucher.getPasajeroApellido()), DateUtils.formatDate(_voucher.getFechaHoraPartida()));
        AlertDialogFragment newFragment = new AlertDialogFragment(
                null,
                message,
                getResources().getString(R.string.action_accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the accept button moves on, since cancel has no listener; the
                        // session id comes from the voucher, which is loaded because this dialog
                        // is only reachable through the button wired in populateView.
                        _flow.go(new TripsDetailRefundFinishFragment(), getString(R.string.trip_detail_title), _trip, _ticketIdentifier, _voucher.getUserSessionId());
                    }
                },
                getResources().getString(R.string.action_cancel),
                null,
                null);
        // The dialog is shown through the fragment manager under a fixed tag.
        newFragment.show(getFragmentManager(), "back_to_refund_confirmation");
    }
}
