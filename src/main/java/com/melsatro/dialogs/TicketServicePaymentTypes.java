/*
 * Shows a dialog with a service's company logo, payment options and, once loaded, a list of
 * communities. Select or cancel closes it. On select, the service is handed to the
 * TicketSelectionFragment as a SearchResult. That fragment is given through
 * setTicketSelectionFragment, which also registers it as target fragment, so onCreate can recover
 * it from getTargetFragment after recreation. Like the info dialog, the BuyFlow and Servicio are
 * saved as parcelables. The community request sends outbound and return service ids chosen by the
 * flow's current step.
 */
package com.melsatro.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.adapters.OtherServiceInfoAdapter;
import com.melsatro.entities.SearchResult;
import com.melsatro.entities.Servicio;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.utils.ImageDownloader;
import com.melsatro.utils.ImageUtils;
import com.melsatro.view.fragments.search.TicketSelectionFragment;

import java.util.List;

public class TicketServicePaymentTypes extends DialogFragment {

    private Servicio _service;
    private Dialog _dialog;
    private MainApplication _mainApp;

    ScrollView _scroll;
    View _communitySeparator;
    TextView _communityTitle;
    LinearLayout _communityList;
    TextView _communityLoading;

    BuyFlow _flow;

    /**
     * Set by setTicketSelectionFragment on first creation and by onCreate from the target fragment
     * after recreation; null if neither happened.
     */
    TicketSelectionFragment ticketSelectionFragment;

    public static TicketServicePaymentTypes newInstance(BuyFlow flow, Servicio servicio) throws CloneNotSupportedException {
        TicketServicePaymentTypes f = new TicketServicePaymentTypes();
        f._service = servicio;
        f._flow = flow;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the service and flow written in onSaveInstanceState, because fields set by
        // newInstance are lost on recreation. The ticket selection fragment comes back as the
        // target fragment.
        if (savedInstanceState != null) {
            // Read before super.onCreate, relying on the target set earlier through
            // setTicketSelectionFragment.
            ticketSelectionFragment = (TicketSelectionFragment) getTargetFragment();

            if (savedInstanceState.containsKey("service")) {
                _service = savedInstanceState.getParcelable("service");
            }

            if (savedInstanceState.containsKey("flow")) {
                _flow = savedInstanceState.getParcelable("flow");
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("service", _service);
        outState.putParcelable("flow", _flow);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_service_payment_types, container, false);

        _mainApp = (MainApplication) getActivity().getApplication();
        _dialog = getDialog();
        _dialog.setTitle(R.string.ticket_service_payment_types_title);

        _scroll = view.findViewById(R.id.ticket_service_payment_types_scroll);

        final ImageView companyImg = view.findViewById(R.id.ticket_service_payment_types_company_img);

        final LinearLayout payInCash = view.findViewById(R.id.ticket_service_payment_types_cash_layout);
        final LinearLayout payEticket = view.findViewById(R.id.ticket_service_payment_types_eticket_layout);
        final LinearLayout payWithCard = view.findViewById(R.id.ticket_service_payment_types_credit_card_layout);

        _communitySeparator = view.findViewById(R.id.ticket_service_payment_types_benefits_separator);
        _communityTitle = view.findViewById(R.id.ticket_service_payment_types_benefits_title);
        _communityList = view.findViewById(R.id.ticket_service_payment_types_communities_layout);
        _communityLoading = view.findViewById(R.id.ticket_service_payment_types_benefits_loading);

        Button select = view.findViewById(R.id.ticket_service_payment_types_select_btn);
        Button cancel = view.findViewById(R.id.ticket_service_payment_types_cancel_btn);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setTicketSelectionFragment to have been called.
                getTicketSelectionFragment().selectItem(new SearchResult(_service));
                _dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });

        // The logo loads asynchronously into the final companyImg captured by the callback.
        ImageUtils.getServiceImage(_mainApp, _service.getUrlLogo(), new ImageDownloader.ImageDownloaded() {
            @Override
            public void imageDownloaded(Bitmap bmp) {
                companyImg.setImageBitmap(bmp);
            }
        });

        // Called last so the community views are already looked up when loading starts.
        getServiceCommunities();

        return view;
    }

    private void getServiceCommunities() {
        // The loading label stays visible until the request either succeeds or fails.
        _communityLoading.setVisibility(View.VISIBLE);

        // A return id of 0 is sent when only the outbound leg applies: at step 2 the outbound id
        // is this service and the return stays 0; at any other step the outbound id is the
        // selected arrive and this service is the return.
        long idServicioIda = 0l;
        long idServicioVuelta = 0l;

        // Paso 2: billete de ida; en otro caso se pasa la ida seleccionada y el servicio de vuelta
        if (_flow.getModel().get_currentStep() == 2) {
            idServicioIda = _service.getIdServicio();
        } else {
            idServicioIda = _flow.getModel().getSelectedArrive().getId();
            idServicioVuelta = _service.getIdServicio();
        }

        BusinessModel model = BusinessModel.getInstance(_flow, getActivity().getBaseContext());

        model.getServiceCommunitiesInfo(_flow.getModel(), idServicioIda, idServicioVuelta, new ModelServiceResponse<List>() {
            @Override
            public void onSuccess(List comunidades) {
                // A dialog closed before the answer has no views to fill.
                if (!isAdded()) {
                    return;
                }
                populateServiceCommunities(comunidades);
                // Hidden after populating, so the label disappears once rows or the hidden
                // sections are in place.
                _communityLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(String mensaje) {
                //Si falla, no pasa nada
                _communityLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds one row per community into the LinearLayout, or hides the separator, title and list
     * when the list is null or empty.
     */
    private void populateServiceCommunities(List comunidades) {
        if (comunidades != null && comunidades.size() > 0) {
            //Mostramos la lista de info
            OtherServiceInfoAdapter adapter = new OtherServiceInfoAdapter(getActivity(), comunidades);
            int adapterCount = adapter.getCount();

            for (int i = 0; i < adapterCount; i++) {
                View item = adapter.getView(i, null, null);
                _communityList.addView(item);
            }

            _communitySeparator.setVisibility(View.VISIBLE);
            _communityTitle.setVisibility(View.VISIBLE);
            _communityList.setVisibility(View.VISIBLE);
        } else {
            _communitySeparator.setVisibility(View.GONE);
            _communityTitle.setVisibility(View.GONE);
            _communityList.setVisibility(View.GONE);
        }

        // Scrolls back to the top once the community rows are added.
        _scroll.smoothScrollTo(0, 0);
    }

    public TicketSelectionFragment getTicketSelectionFragment() {
        return ticketSelectionFragment;
    }

    /**
     * Request code 0 is used; registering the target lets the FragmentManager hand this fragment
     * back after the dialog is recreated.
     */
    public void setTicketSelectionFragment(TicketSelectionFragment ticketSelectionFragment) {
        this.ticketSelectionFragment = ticketSelectionFragment;
        setTargetFragment(ticketSelectionFragment, 0);
    }
}
