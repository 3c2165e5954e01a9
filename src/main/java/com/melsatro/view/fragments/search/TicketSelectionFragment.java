/*
 * Shows the services found for one leg of a purchase flow, outbound when the flow model's step is
 * 2 and return otherwise, and hands the tapped one to the flow. Services come from
 * BusinessModel.searchTickets and are saved in the instance bundle, so a recreated screen can
 * rebuild its list without searching again. setList is the single place that stores a result,
 * picks the error or empty layout and installs a fresh adapter. The adapter's filter then derives
 * the visible list from the full list, the fields _filter and _sort, and the ticket quantity. The
 * filter and sort dialogs and the date picker each change that shared state and then re-run the
 * filter or the search.
 */
package com.melsatro.view.fragments.search;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melsatro.CalendarActivityDialog;
import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.databinding.FragmentTicketSelectionBinding;
import com.melsatro.dialogs.FilterDialogFragment;
import com.melsatro.dialogs.FilterSelected;
import com.melsatro.dialogs.SortDialog;
import com.melsatro.dialogs.SortItem;
import com.melsatro.dialogs.SortSelected;
import com.melsatro.dialogs.TicketServiceInfo;
import com.melsatro.dialogs.TicketServicePaymentTypes;
import com.melsatro.entities.AppSaleStatus;
import com.melsatro.entities.FilterItem;
import com.melsatro.entities.SearchResult;
import com.melsatro.entities.ServicesListResult;
import com.melsatro.entities.Servicio;
import com.melsatro.entities.ServicioDescuento;
import com.melsatro.entities.enums.PurchaseFailedReasons;
import com.melsatro.entities.enums.ServicesListStatus;
import com.melsatro.http.responses.BannerModel;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.TextUtils;
import com.melsatro.utils.UIUtils;
import com.melsatro.view.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads and writes the purchase state through _flow.getModel(). A current step of 2 selects the
 * outbound date, texts and analytics events; any other step selects the return ones.
 */
public class TicketSelectionFragment extends BaseFragment<BuyFlow> {

    private FragmentTicketSelectionBinding binding;
    private TicketSelectionFragmentViewModel viewModel;

    /**
     * Full list of the last result; null means no result is held, so setService must search.
     * selectItem also resets it to null.
     */
    private ArrayList _servicios;
    /**
     * The rows the adapter shows. setList resets it to a copy of _servicios, and publishResults
     * replaces it with the filtered, sorted list.
     */
    private ArrayList _serviciosFiltered;
    /**
     * Criteria chosen in the filter dialog; while null, only the free-seat check limits the list.
     */
    private FilterSelected _filter;
    /**
     * Sort choice from the sort dialog; while null, rows keep the order of the full list.
     */
    private SortSelected _sort;
    private ServicesListStatus _servicesListStatus;
    private AppSaleStatus _appSaleStatus;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putParcelableArrayList("servicios", _servicios);
        if (_filter != null)
            bundle.putParcelable("filter", _filter);
        if (_sort != null)
            bundle.putParcelable("sort", _sort);

        if (_servicesListStatus != null)
            bundle.putInt("servicesListStatus", _servicesListStatus.ordinal());

        if (_appSaleStatus != null)
            bundle.putParcelable("appSaleStatus", _appSaleStatus);


        super.onSaveInstanceState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = FragmentTicketSelectionBinding.inflate(LayoutInflater.from(getContext()));

        // A new view model is created each time the view is created, so the banner check below
        // runs again after every recreation.
        viewModel = new TicketSelectionFragmentViewModel();

        setupOnClick();
        // Must run after inflation, because setList writes into the binding's views and may
        // already move the flow on.
        setService(bundle);
        setupObservers();
        // The banner result arrives through the LiveData that setupObservers registered on the
        // line above.
        viewModel.checkMessageBanner();
        return binding.getRoot();
    }

    private void setupOnClick() {
        // On step 2 the picker opens on the outbound date; on any other step it opens on the
        // return date. The date text and the change-date button open the picker the same way.
        binding.ticketSelectionCalendarIcon.setOnClickListener(view -> displayDatePicker(_flow.getModel().get_currentStep() == 2 ? _flow.getModel().get_arriveDate() : _flow.getModel().get_returnDate()));
        // The adapter's getItem reads the filtered list, so the index matches the row the user
        // sees rather than a position in the full list.
        binding.ticketSelectionList.setOnItemClickListener((adapterView, view, i, l) -> {
            Servicio servicio = (Servicio) binding.ticketSelectionList.getAdapter().getItem(i);
            selectItem(new SearchResult(servicio));
        });

        binding.ticketSelectionDate.setOnClickListener(view -> displayDatePicker(_flow.getModel().get_currentStep() == 2 ? _flow.getModel().get_arriveDate() : _flow.getModel().get_returnDate()));
        binding.ticketSelectionChangeDateBtn.setOnClickListener(view -> displayDatePicker(_flow.getModel().get_currentStep() == 2 ? _flow.getModel().get_arriveDate() : _flow.getModel().get_returnDate()));
        binding.ticketSelectionChangeDateBtn.setOnClickListener(view -> displayDatePicker(_flow.getModel().get_currentStep() == 2 ? _flow.getModel().get_arriveDate() : _flow.getModel().get_returnDate()));
        // Retry repeats the same search; go-search clears the flow with FLOW_CHANGED.
        binding.ticketSelectionRetryBtn.setOnClickListener(view -> searchServicios());
        binding.ticketSelectionGoSearchBtn.setOnClickListener(view -> _flow.clean(PurchaseFailedReasons.FLOW_CHANGED));
    }

    private void setService(Bundle state) {
        // Any key missing from the bundle leaves its field as it was, which is null on a new
        // instance.
        if (state != null) {
            if (state.containsKey("servicios")) {
                _servicios = state.getParcelableArrayList("servicios");

            }

            if (state.containsKey("filter")) {
                _filter = state.getParcelable("filter");

            }

            if (state.containsKey("sort")) {
                _sort = state.getParcelable("sort");
            }


            if (state.containsKey("servicesListStatus")) {
                // Reverses the ordinal written in onSaveInstanceState.
                _servicesListStatus = ServicesListStatus.values()[state.getInt("servicesListStatus")];
            }

            if (state.containsKey("appSaleStatus")) {
                _appSaleStatus = state.getParcelable("appSaleStatus");
            }

        }


        setInitialData();

        // A restored list goes back through setList with its saved status, so the screen shows the
        // same list or error layout without a network call.
        if (_servicios == null)
            searchServicios();
        else {
            setList(_servicios, _servicesListStatus, _appSaleStatus);
        }
    }

    private void setupObservers() {
        // Tied to the view lifecycle, so a result that arrives after the view is destroyed is not
        // delivered. A false value leaves the banner as the layout defines it.
        viewModel.getMessageLoadLiveData().observe(getViewLifecycleOwner(), loaded -> {
            if (loaded) {
                binding.bannerMessageView.setup(new BannerModel(viewModel.getMessage().getContent(), viewModel.getMessage().getMessage(), viewModel.getMessage().getBackGroundColor()));
                binding.bannerMessageView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void searchServicios() {
        // The progress indicator is turned off on every exit of the callbacks below, including
        // when the fragment is no longer added. The last argument tells the search whether this is
        // the outbound leg.
        _flow.showProgress(true);
        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).searchTickets(_flow.getModel(), new ModelServiceResponse() {
            @Override
            public void onSuccess(Object result) {
                // The untyped callback casts and delegates to the typed overload below; any other
                // result type would throw ClassCastException here.
                onSuccess((ServicesListResult) result);
            }

            public void onSuccess(ServicesListResult servicesList) {
                // A screen left while its services load has no activity to show them in.
                if (!isAdded()) {
                    _flow.showProgress(false);
                    return;
                }
                // A null result is treated as an error status. setList then takes its default
                // branch, which shows the error and steps the flow back.
                if (servicesList == null) {
                    setList(null, ServicesListStatus.ERROR, null);
                } else {
                    // The services are copied into a new list that this fragment owns. A null
                    // services list becomes an empty list inside setList.
                    setList((servicesList.getServices() != null) ? new ArrayList(servicesList.getServices()) : null, servicesList.getStatus(), servicesList.getAppSaleStatus());
                }
                _flow.showProgress(false);
            }

            @Override
            public void onError(String originMessage) {
                if (!isAdded()) {
                    _flow.showProgress(false);
                    return;
                }
                // An error from the search always shows the generic message and returns to the
                // previous step, on both legs.
                UIUtils.showError(TicketSelectionFragment.this, null, getResources().getString(R.string.generic_service_error));
                _flow.goBack();
                _flow.showProgress(false);
            }
        }, (MainApplication) getActivity().getApplication(), _flow.getModel().get_currentStep() == 2);
    }

    private void setInitialData() {
        // Step 4 is the return leg, so the origin and destination labels are swapped.
        if (_flow.getModel().get_currentStep() == 4) {
            binding.ticketSelectionDestiny.setText(_flow.getModel().get_origin().getDescripcion());
            binding.ticketSelectionOrigin.setText(_flow.getModel().get_destiny().getDescripcion());
        } else {
            binding.ticketSelectionOrigin.setText(_flow.getModel().get_origin().getDescripcion());
            binding.ticketSelectionDestiny.setText(_flow.getModel().get_destiny().getDescripcion());
        }
        binding.ticketSelectionQtyPassengers.setText(String.valueOf(_flow.getModel().get_ticketQuantity()));

        String date = _flow.getModel().get_currentStep() == 4 ? DateUtils.formatDate(_flow.getModel().get_returnDate(), "dd MMM") : DateUtils.formatDate(_flow.getModel().get_arriveDate(), "dd MMM");
        // Keeps the label short when a locale's month text is long. For example, "12 sept." (8
        // characters) becomes "12 sep", while "12 ene" (6 characters) is left as it is.
        if (date.length() > 7) {
            date = date.substring(0, 6);
        }
        binding.ticketSelectionDate.setText(date);
    }

    /**
     * Stores a search or restored result and rebuilds the screen from it. It replaces the list,
     * status and sale status together, and resets the visible list to a full copy before the
     * filter runs.
     */
    private void setList(ArrayList<Servicio> servicios, ServicesListStatus status, AppSaleStatus appSaleStatus) {

        _servicios = (servicios == null) ? new ArrayList<Servicio>() : servicios;
        _servicesListStatus = status;
        _appSaleStatus = appSaleStatus;
        _serviciosFiltered = new ArrayList<Servicio>();
        if (_servicios != null)
            _serviciosFiltered.addAll(_servicios);
        // Out of service skips the list entirely and passes the sale status to the flow.
        if (status == ServicesListStatus.OUT_OF_SERVICE) {
            _flow.goNext(appSaleStatus);
        } else {
            // Covers every status other than OK, and also OK with an empty list. For OK with no
            // services, the switch reaches its default branch, so the user sees the results error
            // with a retry button and the flow goes back.
            if (status != ServicesListStatus.OK || (_servicios != null && _servicios.size() == 0)) {
                String msg = "";
                // On the outbound leg, every error goes back to the previous step with a dialog.
                // On the return leg, only the default branch does; "no results" and "sold out"
                // stay here with the inline message and the change-date button.
                boolean setGoBackStep = _flow.getModel().get_currentStep() == 2;

                switch (status) {

                    case WITHOUT_SERVICES:
                        msg = getResources().getString(_flow.getModel().get_currentStep() == 2 ? R.string.ticket_no_results : R.string.ticket_no_results_return);
                        binding.ticketSelectionRetryBtn.setVisibility(View.GONE);
                        binding.ticketSelectionChangeDateBtn.setVisibility(View.VISIBLE);
                        binding.ticketSelectionGoSearchBtn.setVisibility(View.VISIBLE);
                        break;
                    case SOLD_OUT:
                        msg = getResources().getString(R.string.ticket_sold_out);
                        binding.ticketSelectionRetryBtn.setVisibility(View.GONE);
                        binding.ticketSelectionChangeDateBtn.setVisibility(View.VISIBLE);
                        binding.ticketSelectionGoSearchBtn.setVisibility(View.VISIBLE);
                        break;
                    default:
                        msg = getResources().getString(R.string.ticket_results_error);
                        binding.ticketSelectionRetryBtn.setVisibility(View.VISIBLE);
                        binding.ticketSelectionChangeDateBtn.setVisibility(View.GONE);
                        binding.ticketSelectionGoSearchBtn.setVisibility(View.VISIBLE);
                        setGoBackStep = true;
                        break;

                }

                if (setGoBackStep) {
                    UIUtils.showError(this, null, msg);
                    _flow.goBack();
                } else {

                    binding.ticketSelectionEmptyMsg.setText(msg);
                    binding.ticketSelectionErrorLayout.setVisibility(View.VISIBLE);
                    // The error layout appears whenever the list has no rows, including after the
                    // filter removes every row.
                    binding.ticketSelectionList.setEmptyView(binding.ticketSelectionErrorLayout);
                }
            }

            // A new adapter on each result. Filtering with an empty text runs the seat, filter and
            // sort rules on a worker thread and then publishes the visible rows.
            TicketSelectionAdaptor ticketSelectionAdaptor = new TicketSelectionAdaptor();
            binding.ticketSelectionList.setAdapter(ticketSelectionAdaptor);
            ticketSelectionAdaptor.getFilter().filter("");
        }

    }

    public void selectItem(SearchResult sale) {
        // The discount code is only logged, and only when both the discount and its code are
        // present.
        if (sale.getDescuento() != null && sale.getDescuento().getCodigoDescuento() != null) {
            AppLog.d("TiketSelection", "El código de descuento es: " + sale.getDescuento().getCodigoDescuento());
        }
        logTicketSelectionAnalytics(sale);
        // Clearing the list means state saved from now on holds no services, so a restored
        // instance searches again.
        _servicios = null;
        _flow.goNext(sale);
    }

    /**
     * Records the chosen service's company, seat quality, departure and arrival times and
     * duration. The event name depends on the leg.
     */
    private void logTicketSelectionAnalytics(SearchResult sale) {
        Bundle bundle = new Bundle();
        bundle.putString("company_name", sale.getCompanyName());
        bundle.putString("quality_code", sale.getSeatQuality());
        bundle.putString("quality_description", sale.getSeatQualityDescription());
        bundle.putString("departure_date", DateUtils.formatDate(sale.getSale(), "yyyy-MM-dd HH:mm"));
        bundle.putString("arrive_date", DateUtils.formatDate(sale.getLlega(), "yyyy-MM-dd HH:mm"));
        bundle.putString("duration", sale.getDuracion());
        AnalyticsLog.logEvent((_flow.getModel().get_currentStep() == 2) ? getString(R.string.analytics_event_click_services_go_item) : getString(R.string.analytics_event_click_services_back_item), bundle);
    }

    @Override
    public void sortSelected() {

        Dialog dialog = null;
        try {
            dialog = SortDialog.newInstance(getActivity(), _servicios, _sort, new SortDialog.SortDialogListener() {
                @Override
                public void filterApply(SortSelected sort) {
                    _sort = sort;
                    ((TicketSelectionAdaptor) binding.ticketSelectionList.getAdapter()).getFilter().filter("");
                }
            });
        } catch (CloneNotSupportedException e) {
            AppLog.e("TicketSelection", "Error filter dialog", e);
        }

        AnalyticsLog.logEvent((_flow.getModel().get_currentStep() == 2) ? getString(R.string.analytics_event_load_services_go_order) : getString(R.string.analytics_event_load_services_back_order), null);

        dialog.show();

    }

    @Override
    public void filterSelected() {

        Dialog dialog = null;
        try {
            dialog = FilterDialogFragment.newInstance(getActivity(), _servicios, _filter, new FilterDialogFragment.FilterDialogListener() {
                @Override
                public void filterApply(FilterSelected filter) {
                    _filter = filter;
                    ((TicketSelectionAdaptor) binding.ticketSelectionList.getAdapter()).getFilter().filter("");
                }
            });
        } catch (CloneNotSupportedException e) {
            AppLog.e("TicketSelection", "Error filter dialog", e);
        }


        AnalyticsLog.logEvent((_flow.getModel().get_currentStep() == 2) ? getString(R.string.analytics_event_load_services_go_filter) : getString(R.string.analytics_event_load_services_back_filter), null);

        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CalendarActivityDialog.CALENDAR_RESULT_OK) {
            Calendar selectedDate = (Calendar) data.getSerializableExtra("selectedDate");
            String date = DateUtils.formatDate(selectedDate, "dd MMM");
            // Same shortening of the month label as in setInitialData.
            if (date.length() > 7) {
                date = date.substring(0, 6);
            }

            binding.ticketSelectionDate.setText(date);
            String event;
            // The picked date replaces the outbound date on step 2 and the return date otherwise.
            // A new search then runs for that date.
            if (_flow.getModel().get_currentStep() == 2) {
                _flow.getModel().set_arriveDate(selectedDate);
                event = getString(R.string.analytics_event_click_services_go_change_date);
            } else {
                _flow.getModel().set_returnDate(selectedDate);
                event = _flow.getModel().get_currentStep() == 2 ? getString(R.string.analytics_event_click_services_go_change_date) : getString(R.string.analytics_event_click_services_back_change_date);
            }
            Bundle bundle = new Bundle();
            // Analytics receive the date without a time, as yyyy-MM-dd.
            bundle.putString("selected_date", DateUtils.formatDate(selectedDate, "yyyy-MM-dd"));
            AnalyticsLog.logEvent(event, bundle);

            searchServicios();


        }

    }

    private void displayDatePicker(Calendar currentDate) {

        Intent intent = new Intent(this.getActivity(), CalendarActivityDialog.class);
        intent.putExtra("initialDate", currentDate);
        intent.putExtra("minDate", Calendar.getInstance());
        startActivityForResult(intent, CalendarActivityDialog.CALENDAR_RESULT_OK);

    }

    /**
     * Inner adapter that reads the fragment's fields directly. It takes the application from the
     * activity when it is constructed, so it must be created while the fragment is attached.
     */
    public class TicketSelectionAdaptor extends BaseAdapter implements Filterable {
        private MainApplication _mainApp = (MainApplication) getActivity().getApplication();

        @Override
        public int getCount() {
            // Counts the filtered rows, not the full list.
            return _serviciosFiltered.size();
        }

        @Override
        public Object getItem(int i) {
            return _serviciosFiltered.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the service's own id as the row id.
            return ((Servicio) _serviciosFiltered.get(i)).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View fila = view;
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity().getBaseContext());
                fila = layoutInflater.inflate(R.layout.ticket_selection_item, null);
            }

            Servicio servicio = (Servicio) getItem(i);
            if (servicio != null) {
                // INFORMACIÓN PRECIO y AUTOSERVICIO
                TextView tvPriceFinalFrom = fila.findViewById(R.id.ticket_selection_item_price_final_from);

                // INFORMACIÓN EMPRESA
                ImageView ivCompanyImg = fila.findViewById(R.id.ticket_selection_item_company_img);
                TextView tvCompanyName = fila.findViewById(R.id.ticket_selection_item_company_name);

                // INFORMACIÓN QUÉ INCLUYE
                TextView tvPriceFinal = fila.findViewById(R.id.ticket_selection_item_price_final);
                TextView tvSeatsLeft = fila.findViewById(R.id.ticket_selection_item_seats_lefts);
                TextView tvQuality = fila.findViewById(R.id.ticket_selection_item_quality);

                // INFORMACIÓN ACCESO, LLEGADA, DURACIÓN
                TextView tvClosingHour = fila.findViewById(R.id.ticket_selection_item_closing_hour);
                TextView tvArriveHour = fila.findViewById(R.id.ticket_selection_item_arrive_hour);
                TextView tvDuration = fila.findViewById(R.id.ticket_selection_item_duration);

                // INFORMACION DESCUENTO
                TextView tvDiscount = fila.findViewById(R.id.ticket_selection_item_discount);
                TextView tvDiscount365 = fila.findViewById(R.id.ticket_selection_item_discount365);
                TextView tvPriceOriginal = fila.findViewById(R.id.ticket_selection_item_price_original);

                ImageView infoButton = fila.findViewById(R.id.ticket_selection_item_info);

                LinearLayout discountContainer = fila.findViewById(R.id.ticket_selection_item_discount_container);
                LinearLayout discount365Container = fila.findViewById(R.id.ticket_selection_item_discount365_container);
                RelativeLayout eTicketContainer = fila.findViewById(R.id.ticket_selection_item_eticket_container);
                RelativeLayout footer = fila.findViewById(R.id.ticket_selection_item_footer);

                View separatorDiscount = fila.findViewById(R.id.ticket_selection_item_discount_separator);

                // CARGA DE INFORMACIÓN

                //Imagen Empresa
                Bitmap companyImagen = _mainApp.getServiceImage(servicio.getUrlLogo());
                ivCompanyImg.setImageBitmap(companyImagen);
                tvCompanyName.setText(servicio.getDescripcionTransporte());

                if (companyImagen == null) {
                    ivCompanyImg.setVisibility(View.GONE);
                    tvCompanyName.setVisibility(View.VISIBLE);
                } else {
                    ivCompanyImg.setVisibility(View.VISIBLE);
                    tvCompanyName.setVisibility(View.GONE);

                }

                // CARGA MODAL SERVICIOS
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TicketServiceInfo fragmentDialog;
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        try {
                            AnalyticsLog.logEvent((_flow.getModel().get_currentStep() == 2) ? getString(R.string.analytics_event_load_services_go_info) : getString(R.string.analytics_event_load_services_back_info), null);
                            fragmentDialog = TicketServiceInfo.newInstance(_flow, servicio);
                            fragmentDialog.show(ft, "serviceInfo");
                        } catch (CloneNotSupportedException e) {
                            AppLog.e("TicketSelection", "Error modal Info Servicio", e);
                        }
                    }
                });

                // CARGA DE INFORMACIÓN

                tvSeatsLeft.setText(Html.fromHtml(String.format("<b>%d</b> disponibles", servicio.getLibres())));
                tvClosingHour.setText(String.format("%s hs", DateUtils.formatHours(servicio.getSale())));
                tvArriveHour.setText(String.format("%s hs", DateUtils.formatHours(servicio.getLlega())));
                tvDuration.setText(String.format("%s hs", servicio.getDuracion()));
                tvQuality.setText(servicio.getCalidad());

                ServicioDescuento discount = servicio.getDescuento();
                // Si existe descuentos por cantidad asignamos el descuento a la tarifa del servicio
                if (discount != null) {
                    if (discount.getDiscountType() == ServicioDescuento.DiscountType.ByQuantity ||
                            discount.getDiscountType() == ServicioDescuento.DiscountType.ByQuantityAndCode) {
                        float percentage;
                        // Applies the quantity discount by changing the service's own fare. It
                        // only does so while the fare still equals the original price, so later
                        // binds of the same row do not discount twice. For example, a fare of
                        // 1000, an original price of 1000 and 10 percent give 900; on the next
                        // bind, 900 no longer equals 1000, so the fare is left as it is.
                        if ((percentage = discount.getQuantityDiscount(_flow.getModel().get_ticketQuantity())) > 0 && servicio.getTarifa() == discount.getPrecioOriginal()) {
                            float newTarifa = (servicio.getTarifa() * (100 - percentage)) / 100;
                            servicio.setTarifa(newTarifa);
                        }
                    }
                }

                // Verificamos que tenga descuento
                if (servicio.getDescuento() != null && servicio.getTarifa() != servicio.getDescuento().getPrecioOriginal()) {
                    tvPriceOriginal.setVisibility(View.VISIBLE);
                    tvPriceOriginal.setText(String.format("$ %.0f", servicio.getDescuento().getPrecioOriginal()));

                    tvPriceOriginal.setPaintFlags(tvPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    tvPriceFinal.setText(String.format("$ %.0f", servicio.getTarifa()));
                } else {
                    tvPriceOriginal.setVisibility(View.GONE);
                    tvPriceFinal.setText(String.format("$ %.0f", servicio.getTarifa()));
                }

                // The footer is shown when there is a visible discount, a payment-discount text,
                // or e-ticket support; otherwise it is hidden.
                if (showDiscount(servicio.getDescuento()) || servicio.getMostrarDescuentos() || servicio.isAceptaETicket()) {

                    footer.setVisibility(View.VISIBLE);
                    eTicketContainer.setVisibility(servicio.isAceptaETicket() ? View.VISIBLE : View.GONE);

                    // The discount365 container is shown only when the service asks for discount
                    // text and no direct or quantity discount is visible. Tapping it opens the
                    // payment-types dialog, which receives this fragment.
                    if (servicio.getMostrarDescuentos() && !showDiscount(servicio.getDescuento())) {
                        discountContainer.setVisibility(View.GONE);
                        tvDiscount365.setText(servicio.getTextoMostrarDescuentos());
                        discount365Container.setVisibility(View.VISIBLE);
                        discount365Container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TicketServicePaymentTypes fragmentDialog;
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                try {
                                    AnalyticsLog.logEvent((_flow.getModel().get_currentStep() == 2) ? getString(R.string.analytics_event_load_services_go_discounts) : getString(R.string.analytics_event_load_services_back_discounts), null);
                                    fragmentDialog = TicketServicePaymentTypes.newInstance(_flow, servicio);
                                    fragmentDialog.setTicketSelectionFragment(TicketSelectionFragment.this);
                                    fragmentDialog.show(ft, "servicePaymentTypes");
                                } catch (CloneNotSupportedException e) {
                                    AppLog.e("TicketSelection", "Error showing Service Selection Payment Types Popup", e);
                                }
                            }

                        });
                    } else {
                        discount365Container.setVisibility(View.GONE);
                    }

                    // Carga información descuento

                    if (showDiscount(servicio.getDescuento())) {
                        String discountText = "";
                        // With both texts present, text 1 comes first and text 2 goes on the next
                        // line. With only text 2 present, it is used alone. Otherwise text 1 is
                        // used, even when it is empty.
                        if (!TextUtils.isNullOrEmpty(servicio.getDescuento().getTexto2()) && !TextUtils.isNullOrEmpty(servicio.getDescuento().getTexto1())) {
                            discountText = servicio.getDescuento().getTexto1() + System.getProperty("line.separator") + servicio.getDescuento().getTexto2();
                        } else if (!TextUtils.isNullOrEmpty(servicio.getDescuento().getTexto2())) {
                            discountText = servicio.getDescuento().getTexto2();
                        } else {
                            discountText = servicio.getDescuento().getTexto1();
                        }

                        tvDiscount.setText(discountText);
                        discountContainer.setVisibility(View.VISIBLE);
                    } else {
                        discountContainer.setVisibility(View.GONE);

                    }
                } else {
                    footer.setVisibility(View.GONE);
                }
            }
            return fila;
        }

        /**
         * Decides whether the discount container shows. Direct kinds always show; by-code
         * discounts and unlisted kinds never do. Quantity kinds show only for 2, 3 or 4 tickets
         * whose own discount is above zero. For example, 3 tickets with a by-3 value of 0 give
         * false, and 5 tickets always give false.
         */
        private boolean showDiscount(ServicioDescuento discount) {
            if (discount == null)
                return false;

            ServicioDescuento.DiscountType discountType = discount.getDiscountType();

            if (discountType == null)
                return false;

            if (discountType == ServicioDescuento.DiscountType.DirectAndQuantity ||
                    discountType == ServicioDescuento.DiscountType.Direct ||
                    discountType == ServicioDescuento.DiscountType.DirectAndCode) {
                return true;
            } else if (discountType == ServicioDescuento.DiscountType.ByCode) {
                return false;
            } else {
                if (discountType == ServicioDescuento.DiscountType.ByQuantity ||
                        discountType == ServicioDescuento.DiscountType.ByQuantityAndCode) {
                    int qty = _flow.getModel().get_ticketQuantity();
                    switch (qty) {
                        case 1:
                            return false;
                        case 2:
                            if (discount.getDiscountBy2() > 0)
                                return true;
                            break;
                        case 3:
                            if (discount.getDiscountBy3() > 0)
                                return true;
                            break;
                        case 4:
                            if (discount.getDiscountBy4() > 0)
                                return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Filter getFilter() {
            // Each call returns a new filter instance.
            return new TicketFilter();
        }

        public class TicketFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                String filter = TextUtils.removeAccents(constraint.toString().toLowerCase(), true);

                ArrayList<Servicio> filteredList = new ArrayList<>();

                for (int i = 0; i < TicketSelectionFragment.this._servicios.size(); i++) {
                    Servicio item = (Servicio) TicketSelectionFragment.this._servicios.get(i);

                    // Applies even without a filter: a service with 2 free seats is dropped when 3
                    // tickets are requested.
                    if (item.getLibres() < _flow.getModel().get_ticketQuantity()) {
                        continue;
                    }

                    boolean mustAdd = true;

                    if (TicketSelectionFragment.this._filter != null) {
                        boolean evalConditions;

                        evalConditions = false;
                        // A selected "all" item passes the service at once. Otherwise, it passes
                        // if any selected company's id equals the service's transport code. An
                        // empty company list passes every service.
                        for (FilterItem companyItem : TicketSelectionFragment.this._filter.getCompanies()) {
                            if (companyItem.getIsAllItem() && companyItem.getSelected()) {
                                evalConditions = true;
                                break;
                            }

                            if (companyItem.getSelected()) {
                                if (item.getCodigoTransporte().equals(companyItem.getId())) {
                                    evalConditions = true;
                                }
                            }
                        }

                        //Si no esta seleccionado ningun item y si hay items en la lista forzamos a false el filtrado
                        if (!evalConditions && TicketSelectionFragment.this._filter.getCompanies().size() > 0) {
                            mustAdd = false;
                        }

                        if (mustAdd) {
                            evalConditions = false;
                            // Same rule as for companies, matched against the service's quality
                            // code.
                            for (FilterItem qualityItem : TicketSelectionFragment.this._filter.getQualities()) {
                                if (qualityItem.getIsAllItem() && qualityItem.getSelected()) {
                                    evalConditions = true;
                                    break;
                                }

                                if (qualityItem.getSelected()) {
                                    if (item.getCalidad().equals(qualityItem.getId())) {
                                        evalConditions = true;
                                    }
                                }
                            }

                            //Si no esta seleccionado ningun item y si hay items en la lista forzamos a false el filtrado
                            if (!evalConditions && TicketSelectionFragment.this._filter.getQualities().size() > 0) {
                                mustAdd = false;
                            }
                        }

                        if (mustAdd) {
                            // Verificamos precio minimo y maximo
                            if (item.getTarifa() < TicketSelectionFragment.this._filter.getSelectedMinPrice() || item.getTarifa() > TicketSelectionFragment.this._filter.getSelectedMaxPrice()) {
                                mustAdd = false;
                            }
                        }

                        if (mustAdd) {
                            // Verificamos hora salida minimo y maxima
                            if (item.getSale().get(Calendar.HOUR_OF_DAY) < TicketSelectionFragment.this._filter.getSelectedMinHour() || item.getSale().get(Calendar.HOUR_OF_DAY) > TicketSelectionFragment.this._filter.getSelectedMaxHour()) {
                                mustAdd = false;
                            }
                        }

                        if (mustAdd) {
                            // Verificamos que ofrece descuento
                            if (TicketSelectionFragment.this._filter.isSelectedOffered() == true && item.getDescuento() == null && !item.getMostrarDescuentos()) {
                                mustAdd = false;
                            }
                        }

                        if (mustAdd) {
                            if (TicketSelectionFragment.this._filter.isSelectedEticket() == true && !item.isAceptaETicket()) {
                                mustAdd = false;
                            }
                        }

                    }

                    if (mustAdd)
                        filteredList.add(item);
                }


                results.count = filteredList.size();
                results.values = filteredList;

                // Selected sort items are checked in list order, and the first one that finds a
                // difference decides, reversed when descending. When every selected key ties, rows
                // are ordered by free seats, ascending. Any exception is logged and treated as
                // equal.
                if (TicketSelectionFragment.this._sort != null) {
                    Collections.sort((List<Servicio>) results.values, new Comparator<Servicio>() {
                        @Override
                        public int compare(Servicio servicio, Servicio other) {

                            try {

                                int diff;

                                for (SortItem item : TicketSelectionFragment.this._sort.getSortList()) {
                                    if (!item.getSelected())
                                        continue;

                                    switch (item.getId()) {
                                        case Precio:
                                            diff = (new Float(servicio.getTarifa())).compareTo(new Float(other.getTarifa()));
                                            if (diff != 0) {
                                                return item.isSortAsc() ? diff : -diff;
                                            }
                                            break;
                                        case HorarioSalida:
                                            diff = servicio.getSale().compareTo(other.getSale());
                                            if (diff != 0) {
                                                return item.isSortAsc() ? diff : -diff;
                                            }
                                            break;
                                        case HorarioLlegada:
                                            diff = servicio.getLlega().compareTo(other.getLlega());
                                            if (diff != 0) {
                                                return item.isSortAsc() ? diff : -diff;
                                            }
                                            break;
                                        case Duracion:
                                            // A duration in "H:MM" form becomes minutes; for
                                            // example, "2:30" gives 150. A null value or one
                                            // without exactly two parts counts as 0. Non-numeric
                                            // parts throw, and the catch below then treats the
                                            // pair as equal.
                                            Integer minutos1 = 0;
                                            Integer minutos2 = 0;

                                            if (servicio.getDuracion() != null) {
                                                String partes[] = servicio.getDuracion().split(":");
                                                if (partes.length == 2) {
                                                    minutos1 = Integer.valueOf(partes[0]) * 60 + Integer.valueOf(partes[1]);
                                                }
                                            }

                                            if (other.getDuracion() != null) {
                                                String partes[] = other.getDuracion().split(":");
                                                if (partes.length == 2) {
                                                    minutos2 = Integer.valueOf(partes[0]) * 60 + Integer.valueOf(partes[1]);
                                                }
                                            }

                                            diff = minutos1.compareTo(minutos2);
                                            if (diff != 0) {
                                                return item.isSortAsc() ? diff : -diff;
                                            }

                                            break;
                                        case Comodidad:
                                            // Quality codes are compared ignoring case.
                                            diff = servicio.getCalidad().compareToIgnoreCase(other.getCalidad());
                                            if (diff != 0) {
                                                return item.isSortAsc() ? diff : -diff;
                                            }
                                    }


                                }


                                return new Integer(servicio.getLibres()).compareTo(new Integer(other.getLibres()));
                            } catch (Exception ex) {
                                Log.e(TicketSelectionFragment.class.getSimpleName(), "error on sort", ex);
                                return 0;
                            }

                        }


                    });
                }

                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. It swaps in the new rows and refreshes the list, so
                // getCount reflects the latest filter.
                _serviciosFiltered = (ArrayList<Servicio>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
