/*
 * Shows the details of one travel service in a dialog: company logo, category, departure and
 * arrival places and hours, addresses, platforms, route stops and other services. newInstance sets
 * the BuyFlow and Servicio directly on the instance. onSaveInstanceState and onCreate carry both
 * across recreation as parcelables. onCreateView fills the header from the flow's origin and
 * destiny and from the Servicio, then calls getServiceInfo. When the ServicioInfo answer arrives,
 * populateServiceInfo decides which optional sections are shown and builds their rows. Both _flow
 * and _service must be set before onCreateView, which dereferences them without checks.
 */
package com.melsatro.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.adapters.OtherServiceInfoAdapter;
import com.melsatro.entities.Servicio;
import com.melsatro.entities.ServicioInfo;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.ImageDownloader;
import com.melsatro.utils.ImageUtils;
import com.melsatro.utils.TextUtils;

import java.util.List;

public class TicketServiceInfo extends DialogFragment {

    private String _departure;
    private String _arrive;
    /**
     * Set only by newInstance or restored in onCreate; read by onCreateView and by
     * populateServiceInfo for address fallbacks.
     */
    private Servicio _service;
    private Dialog _dialog;
    private MainApplication _mainApp;

    ScrollView _scroll;
    TextView _departureAddress;
    TextView _departurePlatforms;
    TextView _arriveAddress;
    TextView _arrivePlatforms;
    View _travelSeparator;
    TextView _travelTitle;
    LinearLayout _travelList;
    TextView _travelDirect;
    View _serviceSeparator;
    TextView _serviceTitle;
    LinearLayout _serviceList;

    /**
     * Supplies the origin and destiny descriptions and the model state sent with the service-info
     * request.
     */
    BuyFlow _flow;

    public static TicketServiceInfo newInstance(BuyFlow flow, Servicio servicio) throws CloneNotSupportedException {
        TicketServiceInfo f = new TicketServiceInfo();
        f._service = servicio;
        f._flow = flow;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the fields that newInstance set, because a recreated fragment is built without
        // them.
        if (savedInstanceState != null) {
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
        View view = inflater.inflate(R.layout.fragment_ticket_service_info, container, false);

        _mainApp = (MainApplication) getActivity().getApplication();
        _dialog = getDialog();
        _dialog.setTitle(R.string.ticket_service_info_title);

        // Place names come from the search held in the flow, not from the Servicio, so they match
        // the chosen origin and destiny.
        _departure = _flow.getModel().get_origin().getDescripcion();
        _arrive = _flow.getModel().get_destiny().getDescripcion();

        _scroll = view.findViewById(R.id.ticket_service_info_scroll);
        _departureAddress = view.findViewById(R.id.ticket_service_info_departure_address);
        _departurePlatforms = view.findViewById(R.id.ticket_service_info_departure_platform);
        _arriveAddress = view.findViewById(R.id.ticket_service_info_arrive_address);
        _arrivePlatforms = view.findViewById(R.id.ticket_service_info_arrive_platform);
        _travelSeparator = view.findViewById(R.id.ticket_service_info_travel_separator);
        _travelTitle = view.findViewById(R.id.ticket_service_info_travel_title);
        _travelList = view.findViewById(R.id.ticket_service_info_travel_layout);
        _travelDirect = view.findViewById(R.id.ticket_service_info_travel_direct);
        _serviceSeparator = view.findViewById(R.id.ticket_service_info_other_services_separator);
        _serviceTitle = view.findViewById(R.id.ticket_service_info_other_services_title);
        _serviceList = view.findViewById(R.id.ticket_service_info_other_services_layout);

        final ImageView companyImg = view.findViewById(R.id.ticket_service_info_category_company_img);
        TextView category = view.findViewById(R.id.ticket_service_info_category);

        TextView departPlace = view.findViewById(R.id.ticket_service_info_departure_place);
        TextView departHour = view.findViewById(R.id.ticket_service_info_departure_hour);

        TextView arrivePlace = view.findViewById(R.id.ticket_service_info_arrive_place);
        TextView arriveHour = view.findViewById(R.id.ticket_service_info_arrive_hour);

        // The logo arrives asynchronously, so companyImg is final and is filled in the callback
        // whenever the download completes.
        ImageUtils.getServiceImage(_mainApp, _service.getUrlLogo(), new ImageDownloader.ImageDownloaded() {
            @Override
            public void imageDownloaded(Bitmap bmp) {
                companyImg.setImageBitmap(bmp);
            }
        });

        category.setText(_service.getCalidad());

        departPlace.setText(_departure);
        // The departure hour from getSale is formatted by DateUtils and inserted into the
        // localized template; arrival below does the same with getLlega.
        departHour.setText(String.format(getString(R.string.ticket_service_info_departure_hour), DateUtils.formatHours(_service.getSale())));

        arrivePlace.setText(_arrive);
        arriveHour.setText(String.format(getString(R.string.ticket_service_info_arrive_hour), DateUtils.formatHours(_service.getLlega())));

        // Started after every view field is looked up, because populateServiceInfo writes to those
        // fields when the answer comes.
        getServiceInfo();

        return view;
    }

    private void getServiceInfo() {
        // Unlike the terms dialog, the flow is passed here along with the context.
        BusinessModel model = BusinessModel.getInstance(_flow, getActivity().getBaseContext());

        // An error leaves the optional sections as the layout inflated them.
        model.getServiceInfo(_flow.getModel(), _service.getIdServicio(), new ModelServiceResponse<ServicioInfo>() {
            @Override
            public void onSuccess(ServicioInfo info) {
                // A dialog closed before the answer has no views to fill.
                if (isAdded()) {
                    populateServiceInfo(info);
                }
            }

            @Override
            public void onError(String mensaje) {

            }
        });
    }

    /**
     * Each address prefers ServicioInfo and falls back to the same field on the Servicio, hiding
     * the view when both are null or empty; platforms have no fallback and are hidden when
     * ServicioInfo lacks them.
     */
    private void populateServiceInfo(ServicioInfo servicioInfo) {
        //Direccion y plataformas de origen y destino
        if (!TextUtils.isNullOrEmpty(servicioInfo.getDireccionOrigen())) {
            _departureAddress.setText(servicioInfo.getDireccionOrigen());
            _departureAddress.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isNullOrEmpty(_service.getDireccionOrigen())) {
            _departureAddress.setText(_service.getDireccionOrigen());
            _departureAddress.setVisibility(View.VISIBLE);
        } else {
            _departureAddress.setVisibility(View.GONE);
        }

        if (!TextUtils.isNullOrEmpty(servicioInfo.getPlataformasOrigen())) {
            // The platform text fills the shared template, so departure and arrival platform lines
            // read alike.
            _departurePlatforms.setText(String.format(getString(R.string.ticket_service_info_plataforms), servicioInfo.getPlataformasOrigen()));
            _departurePlatforms.setVisibility(View.VISIBLE);
        } else {
            _departurePlatforms.setVisibility(View.GONE);
        }

        if (!TextUtils.isNullOrEmpty(servicioInfo.getDireccionDestino())) {
            _arriveAddress.setText(servicioInfo.getDireccionDestino());
            _arriveAddress.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isNullOrEmpty(_service.getDireccionDestino())) {
            _arriveAddress.setText(_service.getDireccionDestino());
            _arriveAddress.setVisibility(View.VISIBLE);
        } else {
            _arriveAddress.setVisibility(View.GONE);
        }

        if (!TextUtils.isNullOrEmpty(servicioInfo.getPlataformasDestino())) {
            _arrivePlatforms.setText(String.format(getString(R.string.ticket_service_info_plataforms), servicioInfo.getPlataformasDestino()));
            _arrivePlatforms.setVisibility(View.VISIBLE);
        } else {
            _arrivePlatforms.setVisibility(View.GONE);
        }

        // The route section appears only with more than two stops: with three stops three rows are
        // added and the direct label is hidden, while a null list or one with two stops or fewer
        // hides separator, title, list and direct label together.
        List recorrido = servicioInfo.getRecorrido();
        if (recorrido != null && recorrido.size() > 2) {
            if (recorrido.size() > 2) {
                //Mostramos la lista de info
                OtherServiceInfoAdapter adapter = new OtherServiceInfoAdapter(getActivity(), recorrido);
                int adapterCount = adapter.getCount();

                for (int i = 0; i < adapterCount; i++) {
                    // Each row is built fresh with no recycled view or parent and appended to the
                    // LinearLayout, so all rows sit inside the outer ScrollView.
                    View item = adapter.getView(i, null, null);
                    _travelList.addView(item);
                }

                _travelList.setVisibility(View.VISIBLE);
                _travelDirect.setVisibility(View.GONE);
            } else {
                //Si el trayecto sólo tiene 2 paradas (o menos) significa que el servicio es directo, por eso lo dejamos vacío
                _travelList.setVisibility(View.GONE);
                _travelDirect.setVisibility(View.VISIBLE);
            }
        } else {
            _travelSeparator.setVisibility(View.GONE);
            _travelTitle.setVisibility(View.GONE);
            _travelList.setVisibility(View.GONE);
            _travelDirect.setVisibility(View.GONE);
        }

        List prestaciones = servicioInfo.getPrestaciones();
        // Other services appear only when the list has at least one entry; otherwise their
        // separator, title and list are hidden as a group.
        if (prestaciones != null && prestaciones.size() > 0) {
            //Mostramos la lista de info
            OtherServiceInfoAdapter adapter = new OtherServiceInfoAdapter(getActivity(), prestaciones);
            int adapterCount = adapter.getCount();

            for (int i = 0; i < adapterCount; i++) {
                View item = adapter.getView(i, null, null);
                _serviceList.addView(item);
            }

            _serviceSeparator.setVisibility(View.VISIBLE);
            _serviceTitle.setVisibility(View.VISIBLE);
            _serviceList.setVisibility(View.VISIBLE);
        } else {
            _serviceSeparator.setVisibility(View.GONE);
            _serviceTitle.setVisibility(View.GONE);
            _serviceList.setVisibility(View.GONE);
        }

        // Returns to the top after rows have been added, so the dialog opens on the header rather
        // than wherever the scroll view ended up.
        _scroll.smoothScrollTo(0, 0);
    }
}
