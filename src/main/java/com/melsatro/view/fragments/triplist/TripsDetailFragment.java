/*
 * Shows one purchased trip in three tabs: the ticket with passengers and an optional QR code,
 * weather at the destination, and a live map while the trip is under way. The trip comes from the
 * fragment arguments or the saved state, and onTabClick checks each tab request, swaps the visible
 * panels and loads that tab's data. The location tab first asks BusinessModel whether the trip is
 * in travel, then runs getMapAsync, the permission check, the last known location, the destination
 * marker and, last, periodic location updates. Each update sends a Google Distance Matrix request
 * whose answer fills the hours and km left and turns on sharing of a map snapshot. Location and
 * storage permission results both return through onRequestPermissionsResult and are told apart by
 * request code.
 */
package com.melsatro.view.fragments.triplist;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.adapters.ForecastAdapter;
import com.melsatro.adapters.PassengerAdapter;
import com.melsatro.entities.ETAResponse;
import com.melsatro.entities.Forecast;
import com.melsatro.entities.Parada;
import com.melsatro.entities.Trip;
import com.melsatro.entities.TripPerson;
import com.melsatro.entities.TripsStatus;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.GoogleMatrixService;
import com.melsatro.http.requests.ETARequest;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BaseFlow;
import com.melsatro.navigation.SimpleFlow;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.ImageDownloader;
import com.melsatro.utils.ImageUtils;
import com.melsatro.utils.QRCodeEncoder;
import com.melsatro.utils.UIUtils;
import com.melsatro.view.fragments.BaseFragment;
import com.melsatro.view.fragments.RecomendationsFragment;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that holds all three tab panels of one view tree and switches between them by
 * visibility. Map, location, weather and ETA results are cached in fields so later tab switches
 * and callbacks can reuse them.
 */
public class TripsDetailFragment extends BaseFragment<SimpleFlow> {

    /**
     * Location-tab labels are looked up in showInTravel, not onCreateView, because
     * updateMapLocations later writes the ETA into _hsLeft and _kmLeft.
     */
    TextView _destinationPlace;
    TextView _hsLeft;
    TextView _kmLeft;
    TextView _arrivalTime;

    /**
     * Underline markers drawn under each tab button. They are made visible only for the selected
     * tab.
     */
    private TextView _tabMyTicketSelector;
    private TextView _tabMyDestinationSelector;
    private TextView _tabMyLocationSelector;
    private Button _tabMyTicket;
    private Button _tabMyDestination;
    private Button _tabMyLocation;
    private Button _shareButton;
    /**
     * Panels for each tab. All of them live in _rootView, and only the selected one is VISIBLE.
     */
    private View _tabMyTicketContent;
    private View _tabMyDestinationContent;
    private View _tabMyLocationContent;

    private ScrollView _scroll;
    private View _rootView;

    private Trip _trip;
    /**
     * Weather cached after the first successful getWeather, so going back to the destination tab
     * redraws it without a new request.
     */
    private Forecast _weather;
    /**
     * Set only on a successful ETA response. share() does nothing until it is non-null.
     */
    private ETAResponse _etaResponse;
    /**
     * Map image kept from map.snapshot until it is shared. It is cleared after sharing, so a
     * storage-permission result only retries the share while an image is still pending.
     */
    private Bitmap _snapshot;

    /**
     * Holds the id of the tab button and starts on the ticket tab. It is saved across recreation
     * and checked in onResume.
     */
    private int _selectedTab = R.id.trip_detail_selection_my_ticket;
    /**
     * Cached backend answer for in-travel. Once it is true, populateMyLocation skips the network
     * call.
     */
    private boolean _inTravel = false;

    private GoogleMap map;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationManager locationManager;
    private Location lastKnownLocation;
    /**
     * Fallback camera target, used at zoom 10 when getLastLocation fails.
     */
    private LatLng defaultLocation;
    private LatLng destinyLocation;
    /**
     * Set to true by getLocationPermission or onRequestPermissionsResult once fine location is
     * granted. Every map location feature checks it first.
     */
    private boolean locationPermissionGranted = false;

    private MainApplication _mainApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retains this instance across configuration changes, so the cached weather, ETA and map
        // fields survive rotation.
        setRetainInstance(true);

        if (getActivity() != null) {
            _mainApp = (MainApplication) getActivity().getApplication();
        }

        // Arguments give the trip first. A saved state, if present, then overrides both the trip
        // and the in-travel flag.
        if (getArguments() != null) {
            _trip = getArguments().getParcelable("trip");
        }

        if (savedInstanceState != null) {
            // Restore value of members from saved state
            _trip = savedInstanceState.getParcelable("trip");
            _inTravel = savedInstanceState.getBoolean("inTravel");
        }

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        defaultLocation = new LatLng(-34.921363, -57.954511);
        // Destination point for the marker and the camera bounds, built once from the arrival
        // stop's coordinates.
        destinyLocation = new LatLng(_trip.getArrivalPlace().getLatitude(), _trip.getArrivalPlace().getLongitude());
        locationManager = (LocationManager) this.getActivity().getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tab id is saved here but restored in onActivityCreated, after onCreateView has
        // rebuilt the panels it toggles.
        outState.putParcelable("trip", _trip);
        outState.putInt("selectedTab", _selectedTab);
        outState.putBoolean("inTravel", _inTravel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the tab only on recreation. A fresh fragment stays on the ticket panel that
        // onCreateView shows.
        if (savedInstanceState != null) {
            _selectedTab = savedInstanceState.getInt("selectedTab");
            // Runs the full tab switch, including the lazy weather or location loading, not just a
            // visual toggle.
            onTabClick(_selectedTab);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated fresh on each call, so populateMyTicket always adds passenger rows to an empty
        // layout.
        _rootView = inflater.inflate(R.layout.fragment_trips_detail, container, false);

        _tabMyTicket = _rootView.findViewById(R.id.trip_detail_selection_my_ticket);
        _tabMyDestination = _rootView.findViewById(R.id.trip_detail_selection_my_destination);
        _tabMyLocation = _rootView.findViewById(R.id.trip_detail_selection_my_location);

        _tabMyTicketSelector = _rootView.findViewById(R.id.trip_detail_selection_my_ticket_selected);
        _tabMyDestinationSelector = _rootView.findViewById(R.id.trip_detail_selection_my_destination_selected);
        _tabMyLocationSelector = _rootView.findViewById(R.id.trip_detail_selection_my_location_selected);

        _tabMyTicketContent = _rootView.findViewById(R.id.trip_detail_my_ticket_content);
        _tabMyDestinationContent = _rootView.findViewById(R.id.trip_detail_my_destination_content);
        _tabMyLocationContent = _rootView.findViewById(R.id.trip_detail_my_location_content);

        _scroll = _rootView.findViewById(R.id.trip_detail_scroll);

        // All three buttons pass their own view id, which onTabClick compares with the tab ids.
        _tabMyTicket.setOnClickListener(view -> {
            onTabClick(view.getId());
        });
        _tabMyDestination.setOnClickListener(view -> {
            onTabClick(view.getId());
        });
        _tabMyLocation.setOnClickListener(view -> {
                    onTabClick(view.getId());
                }
        );

        _shareButton = _rootView.findViewById(R.id.trip_detail_my_location_share);

        // Only the ticket panel is filled right away. The other panels are filled on demand when
        // their tab is chosen.
        populateMyTicket(_rootView);
        return _rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the in-travel state when returning to the location tab. checkGPSEnabled may
        // also show the GPS dialog here.
        if (_selectedTab == R.id.trip_detail_selection_my_location && checkGPSEnabled()) {
            populateMyLocation(_rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location callbacks so onLocationChanged no longer reaches this fragment's views.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also unregisters on detach, because the retained instance can detach without being
        // destroyed.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Switches tabs. The destination and location tabs need an active trip and a destination with
     * coordinates, otherwise an error is shown and the panels stay as they are.
     */
    private void onTabClick(int clickedId) {

        // Stored before the checks below, so a rejected tab id is still what gets saved and
        // checked in onResume.
        _selectedTab = clickedId;

        if (clickedId != R.id.trip_detail_selection_my_ticket) {
            if (!isActive()) {
                UIUtils.showError(this, null, getString(R.string.trip_detail_not_approved));
                return;
            } else if (!arrivalHasLocation()) {
                UIUtils.showError(this, null, getString(R.string.trip_detail_no_location));
                return;
            }
        }

        deselectTabs(clickedId);

        if (clickedId == R.id.trip_detail_selection_my_ticket) {
            selectTab(_tabMyTicket, _tabMyTicketSelector, R.drawable.button_toggle_left_active, _tabMyTicketContent);
            AnalyticsLog.logEvent(getString(R.string.analytics_event_click_travel_detail_ticket), new Bundle());
        } else if (clickedId == R.id.trip_detail_selection_my_destination) {
            selectTab(_tabMyDestination, _tabMyDestinationSelector, R.drawable.button_toggle_middle_active, _tabMyDestinationContent);
            // Fetches the weather only once. After that the cached _weather is drawn directly.
            if(_weather == null) {
                getWeather(getActivity(), _rootView, _trip.getArrivalPlace().getLatitude(), _trip.getArrivalPlace().getLongitude());
            } else {
                populateMyDestination(_rootView);
            }
            AnalyticsLog.logEvent(getString(R.string.analytics_event_click_travel_detail_destination), new Bundle());
        } else if (clickedId == R.id.trip_detail_selection_my_location) {
            selectTab(_tabMyLocation, _tabMyLocationSelector, R.drawable.button_toggle_right_active, _tabMyLocationContent);
            // Always re-queries the travel state unless _inTravel is already true.
            populateMyLocation(_rootView);
            AnalyticsLog.logEvent(getString(R.string.analytics_event_click_travel_detail_location), new Bundle());
        }

        // The scroll container is hidden on the location tab and shown on the other two.
        _scroll.setVisibility(clickedId==R.id.trip_detail_selection_my_location?View.GONE:View.VISIBLE);
    }

    /**
     * Resets every tab except the chosen one, so exactly one tab ends up styled as selected.
     */
    private void deselectTabs ( int excludeId) {
        if (excludeId != R.id.trip_detail_selection_my_ticket) {
            deselectTab(_tabMyTicket, _tabMyTicketSelector, _tabMyTicketContent);
        }
        if (excludeId != R.id.trip_detail_selection_my_destination) {
            deselectTab(_tabMyDestination, _tabMyDestinationSelector, _tabMyDestinationContent);
        }
        if (excludeId != R.id.trip_detail_selection_my_location) {
            deselectTab(_tabMyLocation, _tabMyLocationSelector, _tabMyLocationContent);
        }
    }

    private void deselectTab (Button tabButton, TextView tabSelector, View tabContent) {
        // Picks the inactive background from the button's position. Ticket uses the left shape,
        // location the right, and any other id the middle.
        int bg = tabButton.getId() == R.id.trip_detail_selection_my_ticket
                ? R.drawable.button_toggle_left
                : tabButton.getId() == R.id.trip_detail_selection_my_location ? R.drawable.button_toggle_right
                : R.drawable.button_toggle_middle;
        tabButton.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), android.R.color.white));
        tabButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), bg, null));
        tabSelector.setVisibility(View.INVISIBLE);
        tabContent.setVisibility(View.GONE);
    }

    private void selectTab (Button tabButton, TextView tabSelector, int backgroundResource, View tabContent) {
        tabButton.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.main_color));
        tabButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), backgroundResource, null));
        tabSelector.setVisibility(View.VISIBLE);
        tabContent.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the ticket panel. Visibility follows three conditions: approved (status is "Vendido"),
     * active (approved and arrival no more than two hours past) and before departure (approved and
     * departure still ahead).
     */
    private void populateMyTicket(View root) {
        boolean isTripActive = isActive();
        boolean isTripBeforeDeparture = isBeforeDeparture();

        Button resend = root.findViewById(R.id.trip_detail_my_ticket_resend);
        // Resend and calendar scheduling are offered only for approved trips that have not
        // departed yet.
        resend.setVisibility(isTripBeforeDeparture ? View.VISIBLE : View.GONE);
        resend.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendTickets();
            }
        });

        Button schedule = root.findViewById(R.id.trip_detail_my_ticket_schedule);
        schedule.setVisibility(isTripBeforeDeparture ? View.VISIBLE : View.GONE);
        schedule.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                scheduleTrip();
            }
        });

        Button refund = root.findViewById(R.id.trip_detail_my_ticket_refund);
        // Refund also needs the trip's refund flag on top of being before departure.
        refund.setVisibility(isTripBeforeDeparture && _trip.getRefundEnabled() ? View.VISIBLE : View.GONE);
        refund.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With one active passenger, the refund goes straight to confirmation for that
                // ticket. Otherwise the passenger picker opens in mode 2, while resend uses mode
                // 1.
                if (_trip.getActivePassengers().size() == 1) {
                    _flow.go(new TripsDetailRefundConfirmFragment(),
                            getString(R.string.trip_detail_refund_title), _trip, (_trip.getActivePassengers().get(0).getTicketIdentifier()));
                } else {
                    _flow.go(new TripsDetailPassengersFragment(),
                            getString(R.string.trip_detail_refund_title), _trip, 2);
                }
            }
        });

        // The status box is hidden for approved trips. Its text is filled only when the trip is
        // not active.
        root.findViewById(R.id.trip_detail_my_ticket_status_container).setVisibility(isApproved() ? View.GONE : View.VISIBLE);
        if (!isTripActive) {
            TextView status = root.findViewById(R.id.trip_detail_my_ticket_status);
            status.setText(TripsStatus.getTripStatusDescription(getContext(), _trip.getStatus(), _trip.getArrivalDate()));
        }

        TextView topMessage = root.findViewById(R.id.trip_detail_my_ticket_top_message);
        // The message is parsed as HTML and given LinkMovementMethod so its links can be tapped.
        topMessage.setText(Html.fromHtml(getString(R.string.trip_detail_my_ticket_top_message)));
        topMessage.setMovementMethod(LinkMovementMethod.getInstance());
        topMessage.setVisibility(isTripActive ? View.VISIBLE : View.GONE);

        Button recomendationBtn = root.findViewById(R.id.trip_detail_recomendation_btn);
        recomendationBtn.setTransformationMethod(null);
        recomendationBtn.setVisibility(isTripActive ? View.VISIBLE : View.GONE);
        recomendationBtn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToRecomendations();
            }
        });

        final ImageView companyImg = root.findViewById(R.id.trip_detail_my_ticket_company_img);

        TextView departureDate = root.findViewById(R.id.trip_detail_my_ticket_departure_date);
        TextView departurePlace = root.findViewById(R.id.trip_detail_my_ticket_departure_place);
        TextView arrivePlace = root.findViewById(R.id.trip_detail_my_ticket_arrive_place);
        TextView extras = root.findViewById(R.id.trip_detail_my_ticket_quality);
        TextView departureTime = root.findViewById(R.id.trip_detail_my_ticket_departure_time);
        TextView arriveTime = root.findViewById(R.id.trip_detail_my_ticket_arrive_time);
        TextView duration = root.findViewById(R.id.trip_detail_my_ticket_duration);
        LinearLayout passengersLayout = root.findViewById(R.id.trips_detail_passengers_layout);
        TextView mercadoPagoCode = root.findViewById(R.id.trip_detail_mp_code);
        LinearLayout mercadoPagoCodeContainer = root.findViewById(R.id.trip_detail_mp_code_container);
        ImageView qrImage = root.findViewById(R.id.trip_detail_qr_img);
        LinearLayout eticket = root.findViewById(R.id.trips_detail_eticket_title);

        // Provisional visibility. The e-ticket check at the end of this method sets the final
        // state.
        qrImage.setVisibility(isActive() ? View.VISIBLE : View.GONE);


        // Downloads the company logo. If the download gives null, the image stored on the trip is
        // used, and null is set only when both are missing.
        ImageUtils.getServiceImage(_mainApp, _trip.getCompanyImageURL(), new ImageDownloader.ImageDownloaded() {
            @Override
            public void imageDownloaded(Bitmap bitmap) {
                if (bitmap == null && _trip.getCompanyImage() != null) {
                    bitmap = _trip.getCompanyImage().getImage();
                }
                companyImg.setImageBitmap(bitmap);
            }
        });
        departureDate.setText(DateUtils.formatDate(_trip.getDepartureDate()));
        departurePlace.setText(_trip.getDeparturePlace().getDescripcion());
        arrivePlace.setText(_trip.getArrivalPlace().getDescripcion());
        extras.setText(_trip.getQuality());
        departureTime.setText(DateUtils.formatHours(_trip.getDepartureDate()));
        arriveTime.setText(DateUtils.formatHours(_trip.getArrivalDate()));
        duration.setText(_trip.getDurationText());
        // Builds passenger rows through the adapter with no parent and appends them directly,
        // because the layout is a plain LinearLayout rather than a list view.
        PassengerAdapter passengersAdapter = new PassengerAdapter(getActivity(), _trip.getPassengers(), _trip.getDepartureDate(), true);
        for (int i = 0; i < passengersAdapter.getCount(); i++) {
            View v = passengersAdapter.getView(i, null, null);
            passengersLayout.addView(v);
        }

        // The code section is shown only for a non-null, non-empty code.
        if (_trip.getMercadoPagoCode() != null && !_trip.getMercadoPagoCode().isEmpty()) {
            mercadoPagoCodeContainer.setVisibility(View.VISIBLE);
            mercadoPagoCode.setVisibility(View.VISIBLE);
            mercadoPagoCode.setText(_trip.getMercadoPagoCode());
        } else {
            mercadoPagoCodeContainer.setVisibility(View.GONE);
            mercadoPagoCode.setVisibility(View.GONE);
        }

        // The QR is generated only for active trips that accept e-tickets. Otherwise the QR and
        // its title are hidden.
        if (isTripActive && _trip.getAcceptEticket()) {
            generateQR(qrImage);
            eticket.setVisibility(View.VISIBLE);
            qrImage.setVisibility(View.VISIBLE);
        }
        else{
            qrImage.setVisibility(View.GONE);
            eticket.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the QR text. Three header lines hold departure, arrival and "dd/MM/yyyy HH:mm". Each
     * passenger whose status is exactly "Vendido" then adds a block after a blank line, but only
     * while departure is still in the future, so after departure only the header remains.
     */
    private String getQRContent(){
        String content = _trip.getDeparturePlace().getDescripcion() + "\n" + _trip.getArrivalPlace().getDescripcion()
                + "\n" + DateUtils.formatDate(_trip.getDepartureDate(), "dd/MM/yyyy HH:mm");
        List<TripPerson> passengers = _trip.getPassengers();
        for(int i = 0; i < passengers.size(); i++){
            if(passengers.get(i).getStatus().equals("Vendido") && _trip.getDepartureDate().getTimeInMillis() - DateUtils.getActualDateTime().getTimeInMillis() > 0){
                content = content + "\n\n" + passengers.get(i).getFirstName() + " " + passengers.get(i).getLastName()
                 + "\n" + passengers.get(i).getDniTypeDescription() + " " + passengers.get(i).getDni() + "\n" + passengers.get(i).getNationality()
                 + "\n" + getString(R.string.trip_detail_qr_ticket) + " " + passengers.get(i).getTicketIdentifier() + "\n"
                 + getString(R.string.trip_detail_qr_seat) + " " + passengers.get(i).getSeatNumber();
            }
        }
        return content;
    }

    /**
     * Encodes the QR at four fifths of the screen's shorter side. On 1080x2400 this gives 1080*4/5
     * = 864 px.
     */
    private void generateQR(ImageView imageView) {

        String qrInputText = getQRContent();

        //Find screen size
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // Integer arithmetic multiplies before dividing, so the size is truncated rather than
        // rounded.
        smallerDimension = smallerDimension * 4/5;

        //Encode with a QR Code image
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText,
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the cached _weather, so it must run only after getWeather has set it. Temperatures are
     * rounded to whole degrees, so 21.6 shows as "22°".
     */
    private void populateMyDestination(View root) {
        TextView place = root.findViewById(R.id.trip_detail_my_destination_place);
        place.setText(_trip.getArrivalPlace().getDescripcion());

        TextView date = root.findViewById(R.id.trip_detail_my_destination_today);
        date.setText(DateUtils.formatDate(_weather.getDatetime(), "EEEE dd"));

        TextView currentTemp = root.findViewById(R.id.trip_detail_my_destination_today_temperature);
        currentTemp.setText(String.format("%d°", Math.round(_weather.getCurrentTemperature())));

        TextView maxTemp = root.findViewById(R.id.trip_detail_my_destination_today_max_temp);
        maxTemp.setText(String.format("%d°", Math.round(_weather.getMaxTemperature())));

        TextView minTemp = root.findViewById(R.id.trip_detail_my_destination_today_min_temp);
        minTemp.setText(String.format("%d°", Math.round(_weather.getMinTemperature())));

        TextView weatherDescription = root.findViewById(R.id.trip_detail_my_destination_today_weather_description);
        weatherDescription.setText(_weather.getWeatherDescription());

        ImageView weatherIcon = root.findViewById(R.id.trip_detail_my_destination_today_weather_icon);
        weatherIcon.setImageBitmap(_weather.getImg());

        ForecastAdapter forecastAdapter = new ForecastAdapter(getActivity(), _weather.getForecast());
        LinearLayout forecastLayout = root.findViewById(R.id.trip_detail_my_destination_forecast_container);
        int totalItems = forecastAdapter.getCount();
        // Clears earlier forecast rows first, so redrawing on each tab visit does not stack
        // duplicates.
        forecastLayout.removeAllViews();
        for(int i = 0; i < totalItems; i++){
            View v = forecastAdapter.getView(i, null, null);
            forecastLayout.addView(v);
        }
    }

    /**
     * Shows the location panel. A cached true skips the backend. Otherwise progress is shown while
     * isTripInTravel runs, and an error is treated like not traveling.
     */
    private void populateMyLocation(final View root) {
        if (_trip != null && _inTravel) {
            showInTravel(root, _inTravel);
        } else {
            _flow.showProgress(true);
            BusinessModel.getInstance(_flow, getActivity().getBaseContext()).isTripInTravel(
                    (MainApplication) getActivity().getApplication(), _trip.getTicketId(), new ModelServiceResponse<Boolean>() {
                @Override
                public void onSuccess(Boolean inTravel) {
                    // The answer is cached, so after a true result later visits go straight to
                    // showInTravel.
                    _inTravel = inTravel;
                    showInTravel(root, _inTravel);
                    _flow.showProgress(false);
                }

                @Override
                public void onError(String errorMessage) {
                    root.findViewById(R.id.trip_detail_my_location_not_traveling).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.trip_detail_my_location_layout).setVisibility(View.GONE);
                    _flow.showProgress(false);
                }
            });
        }
    }

    /**
     * Fills the traveling layout or shows the not-traveling message. For a trip in travel it
     * resets the ETA fields to "-" and starts the map chain.
     */
    private void showInTravel(View root, boolean inTravel) {
        if (inTravel) {
            _destinationPlace = root.findViewById(R.id.trip_detail_my_location_arrival_place);
            _arrivalTime = root.findViewById(R.id.trip_detail_my_location_arrival);
            _hsLeft = root.findViewById(R.id.trip_detail_my_location_hours_left);
            _kmLeft = root.findViewById(R.id.trip_detail_my_location_km_left);
            _destinationPlace.setText(String.format(getString(R.string.trip_detail_my_location_traveling_to), _trip.getArrivalPlace().getDescripcion()));
            _arrivalTime.setText(DateUtils.formatHours(_trip.getArrivalDate()));
            _hsLeft.setText("-");
            _kmLeft.setText("-");
            updateLocation();

            _shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
            // Sharing stays hidden and disabled until updateMapLocations gets its first ETA.
            _shareButton.setEnabled(false);
            _shareButton.setVisibility(View.GONE);

            root.findViewById(R.id.trip_detail_my_location_not_traveling).setVisibility(View.GONE);
            root.findViewById(R.id.trip_detail_my_location_layout).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.trip_detail_my_location_not_traveling).setVisibility(View.VISIBLE);
            root.findViewById(R.id.trip_detail_my_location_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Shares only after an ETA exists. The map snapshot arrives asynchronously and then goes on to
     * the permission-checked share.
     */
    private void share() {
        if (_etaResponse != null) {
            AnalyticsLog.logEvent(getString(R.string.analytics_event_click_travel_detail_share_eta), new Bundle());
            map.snapshot(bitmap -> {
                _snapshot = bitmap;
                doShareWithPermissions();
            });
        }
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE to place the snapshot in MediaStore. Without it, the permission
     * is requested with code 50512 and onRequestPermissionsResult calls this method again while
     * _snapshot is still held.
     */
    private void doShareWithPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            String hs = "";

            // Splits the "HH:MM hs" text on non-digits. For "01:30 hs" this gives ["01","30"], so
            // h=1 and m=30 and the hours-and-minutes wording is used. When h is 0, only minutes
            // are used. With fewer than two pieces, hs stays empty.
            String[] hms = _hsLeft.getText().toString().split("\\D");

            if (hms != null && hms.length > 1) {
                int h = Integer.parseInt(hms[0]);
                int m = Integer.parseInt(hms[1]);

                if (h > 0) {
                    hs = String.format(getResources().getString(R.string.trip_detail_share_text_hs_mins), h, m);
                } else {
                    hs = String.format(getResources().getString(R.string.trip_detail_share_text_mins), m);
                }
            }

            String shareText = String.format(getResources().getString(R.string.trip_detail_share_text), _trip.getArrivalPlace().getDescripcion(), hs);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Inserts the bitmap into the media store, and the returned content string becomes the
            // stream Uri attached to the chooser intent.
            String pathofBmp = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), _snapshot, "", shareText);
            Uri bmpUri = Uri.parse(pathofBmp);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.trip_detail_share_using)));

            // Releases the bitmap so a later permission result does not share it again.
            _snapshot = null;
        } else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(getActivity(), permissions, 50512);
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted and the network provider is
     * on. When the permissions are granted but the provider is off, it shows the settings dialog
     * and returns false. Without permission it returns false with no dialog.
     */
    private boolean checkGPSEnabled() {
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(getActivity().getBaseContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity().getBaseContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                buildAlertMessageNoGps();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Non-cancelable dialog. Yes opens the system location settings and No just closes it.
     */
    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.trip_detail_gps_disabled))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.action_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Gets the map asynchronously. The callback then sets up the location layer, centers on the
     * user, adds the destination marker and starts updates, in that order.
     */
    private void updateLocation() {
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.trip_detail_my_location_map);

        if (fragment != null) {
            fragment.getMapAsync(googleMap -> {
                map = googleMap;
                updateLocationUI();
                getPassengerCurrentLocation();
                addDestinationMarker();
                updatedLocationPermission();
            });
        }
    }

    /**
     * Turns the map's my-location layer on or off to match locationPermissionGranted. When
     * permission is missing, it also clears lastKnownLocation and asks for permission.
     */
    private void updateLocationUI() {
        if (map == null) {
            return;
        }
        try {
            if (locationPermissionGranted) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                lastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Reads the last fused location. On success the camera frames both the user and the
     * destination. On failure it falls back to defaultLocation at zoom 10 and hides the
     * my-location button.
     */
    private void getPassengerCurrentLocation() {
        try {
            if (locationPermissionGranted && getActivity() != null) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);

                Task<Location> locationResult = fusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {

                        if (task.isSuccessful()) {
                            // Frame the camera around the device location and the destination.
                            lastKnownLocation = task.getResult();
                            animateCameraToMiddleTrip();


                        } else {
                            Log.d(TripsDetailFragment.class.getSimpleName(), "Current location is null. Using defaults.");
                            Log.e(TripsDetailFragment.class.getSimpleName(), "Exception: %s", task.getException());
                            map.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(defaultLocation, 10));
                            map.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage(), e);
        }
    }

    /**
     * Adds one fixed marker at the arrival point, titled with the stop description.
     */
    private void addDestinationMarker() {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setAllGesturesEnabled(true);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(destinyLocation);
        markerOptions.draggable(false);
        markerOptions.title(_trip.getArrivalPlace().getDescripcion());
        map.addMarker(markerOptions);
    }

    /**
     * Sets the flag right away if fine location is already granted. Otherwise it asks the activity
     * with code 50405, and the answer comes back through onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        if (getActivity() != null) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationPermissionGranted = true;
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 50405);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks the real permission state instead of reading grantResults.
        if (requestCode == 50405) {
            if (ContextCompat.checkSelfPermission(getActivity().getBaseContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationPermissionGranted = true;
            }
        } else if (requestCode == 50512 && _snapshot != null) {
            doShareWithPermissions();
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Runs for every result code. It returns early while the map is not ready yet.
        updateLocationUI();
    }

    /**
     * Starts periodic location updates once permission and location are on. GPS is preferred over
     * network, with updates at least 60000 ms and 50 m apart.
     */
    private void updatedLocationPermission() {
        if (getActivity() != null && getActivity().getBaseContext() != null && locationPermissionGranted && checkGPSEnabled()) {
            animateCameraToMiddleTrip();

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 50.0f, locationListener);
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 50.0f, locationListener);
            }
        }
    }

    /**
     * Reframes the camera and, while the fragment is added, asks the Distance Matrix service for
     * the ETA from lastKnownLocation to the arrival stop, using the trip's departure time.
     */
    private void updateMapLocations() {
        animateCameraToMiddleTrip();
        if (isAdded()) {
            ETARequest etaRequest = new ETARequest();
            etaRequest.setApiKey(_mainApp.getEnvironmentManager().getResourceString(EnvironmentVariables.GoogleMatrixApiKey));
            etaRequest.setDepartureLatitude(lastKnownLocation.getLatitude());
            etaRequest.setDepartureLongitude(lastKnownLocation.getLongitude());
            etaRequest.setArriveLatitude(_trip.getArrivalPlace().getLatitude());
            etaRequest.setArriveLongitude(_trip.getArrivalPlace().getLongitude());
            etaRequest.setDepartureTime(_trip.getDepartureDate());

            new GoogleMatrixService(getActivity().getBaseContext()).execute(etaRequest, new BaseServiceResponse<ETAResponse>() {
                @Override
                public void onSuccess(ETAResponse etaResponse) {
                    _etaResponse = etaResponse;
                    _shareButton.setEnabled(true);
                    _shareButton.setVisibility(View.VISIBLE);
                    // Splits the duration into hours and remaining minutes. For 5430 s this gives
                    // 1 h and 90-60 = 30 min, shown as "01:30 hs".
                    long hours = TimeUnit.SECONDS.toHours(etaResponse.getDurationSeconds());
                    long minutes = TimeUnit.SECONDS.toMinutes(etaResponse.getDurationSeconds()) - TimeUnit.HOURS.toMinutes(hours);
                    _hsLeft.setText(String.format("%02d:%02d hs", hours, minutes));

                    // Only distances strictly above 1000 m are shown in whole km. 1500 shows "1
                    // km", and 1000 shows "1000 mts".
                    if (etaResponse.getDistanceMeters() > 1000) {
                        int km = etaResponse.getDistanceMeters() / 1000;
                        _kmLeft.setText(String.format("%d km", km));
                    } else {
                        _kmLeft.setText(String.format("%d mts", etaResponse.getDistanceMeters()));
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    _flow.showProgress(false);
                }
            });
        }
    }

    /**
     * Fits the camera to the box around the user and the destination with 80 px padding. Every
     * caller runs only after getMapAsync has set map.
     */
    private void animateCameraToMiddleTrip() {
        if (lastKnownLocation != null && destinyLocation != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
            builder.include(new LatLng(destinyLocation.latitude, destinyLocation.longitude));
            final LatLngBounds bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
        }
    }

    /**
     * Opens a calendar event editor that runs from departure to arrival. The title and description
     * both name the destination, and the location field holds the departure stop.
     */
    private void scheduleTrip() {
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_travel_detail_schedule), new Bundle());
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, _trip.getDepartureDate().getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, _trip.getArrivalDate().getTimeInMillis());
        intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.trip_detail_schedule_title), _trip.getArrivalPlace().getDescripcion()));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, String.format(getString(R.string.trip_detail_schedule_title), _trip.getArrivalPlace().getDescripcion()));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, _trip.getDeparturePlace().getDescripcion());
        startActivity(intent);
    }

    private void goToRecomendations() {
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_travel_detail_advice), new Bundle());
        _flow.go(new RecomendationsFragment(), getString(R.string.recomendations_title));
    }

    /**
     * With exactly one resendable passenger the tickets are resent at once. Otherwise progress is
     * hidden and the passenger picker opens in mode 1.
     */
    private void resendTickets() {
        _flow.showProgress(true);
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_travel_detail_resend), new Bundle());
        if (_trip.getResendPassengers().size() == 1) {
            resendTickets(_flow, getActivity().getBaseContext(), this, String.valueOf(_trip.getResendPassengers().get(0).getTicketIdentifier()));
        } else {
            _flow.showProgress(false);
            _flow.go(new TripsDetailPassengersFragment(), getString(R.string.trip_detail_resend_title), _trip, 1);
        }
    }

    /**
     * Static so other fragments can reuse it. It reports both results through UIUtils.showError,
     * showing a success message when the backend returns true and the error message for false or a
     * failure, and it always hides progress at the end.
     */
    public static void resendTickets(BaseFlow flow, Context baseContext, final Fragment fragment, final String ticketIdentifier) {
        flow.showProgress(true);

        BusinessModel.getInstance(flow, baseContext).resendTickets(ticketIdentifier, new ModelServiceResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                if (value) {
                    UIUtils.showError(fragment, null, baseContext.getResources().getString(R.string.trip_detail_resend_ok));
                } else {
                    UIUtils.showError(fragment, null, baseContext.getResources().getString(R.string.trip_detail_resend_error));
                }
                flow.showProgress(false);
            }

            @Override
            public void onError(String errorMessage) {
                UIUtils.showError(fragment, null, baseContext.getResources().getString(R.string.trip_detail_resend_error));
                flow.showProgress(false);
            }
        });
    }

    /**
     * Loads the forecast for the given coordinates. On success it caches the forecast and draws
     * the destination panel, and on error it shows a message and leaves _weather null so the next
     * visit tries again.
     */
    private void getWeather(final Context context, final View contentView, double latitude, double longitude) {
        _flow.showProgress(true);

        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getWeather(latitude, longitude, new ModelServiceResponse<Forecast>() {
            @Override
            public void onSuccess(Forecast forecast) {
                _weather = forecast;
                populateMyDestination(contentView);
                _flow.showProgress(false);
            }

            @Override
            public void onError(String errorMessage) {
                UIUtils.showError(TripsDetailFragment.this, null, context.getResources().getString(R.string.trip_detail_weather_request_error));
                _flow.showProgress(false);
            }
        });
    }

    /**
     * A zero in either coordinate counts as no location. A stop at latitude 0 with any longitude
     * returns false.
     */
    private boolean arrivalHasLocation() {
        Parada destination = _trip.getArrivalPlace();
        return destination.getLatitude() != 0 && destination.getLongitude() != 0;
    }

    private boolean isApproved() {
        return _trip.getStatus().equalsIgnoreCase("Vendido");
    }

    /**
     * Active means approved and arriving after a point two hours before now. At 14:00, an arrival
     * at 12:30 is still active, but one at 11:30 is not.
     */
    private boolean isActive() {
        Calendar twoHoursAgo = DateUtils.getActualDateTime();
        twoHoursAgo.add(Calendar.HOUR, -2);
        return isApproved() && _trip.getArrivalDate().after(twoHoursAgo);
    }

    /**
     * True only for approved trips whose departure is still in the future.
     */
    private boolean isBeforeDeparture() {
        Calendar today = DateUtils.getActualDateTime();
        return isApproved() && _trip.getDepartureDate().after(today);
    }

    /**
     * Registered in updatedLocationPermission. It acts only while the fragment is resumed, storing
     * the fix and triggering a new camera frame and ETA request.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (isResumed()) {
                lastKnownLocation = location;
                updateMapLocations();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
}
