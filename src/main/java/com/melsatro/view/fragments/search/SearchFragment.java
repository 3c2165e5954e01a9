/*
 * Drives the trip search screen of a buy flow: the user picks an origin and destination stop, a
 * departure date, an optional return date and 1 to 4 passengers, and search() checks them before
 * passing them to the flow's goNext. onCreateView builds the binding, restores the choices from
 * the saved bundle or the flow's SearchModel, wires the click handlers, loads stops and any trip
 * in travel through BusinessModel, and starts the banner check on the view model. The chosen stops
 * and dates live in fields that are kept in step with the button and text views. Dates come back
 * from CalendarActivityDialog through onActivityResult. A failed stop load opens a retry dialog,
 * or waits for onResume if the fragment is not yet resumed.
 */
package com.melsatro.view.fragments.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.melsatro.CalendarActivityDialog;
import com.melsatro.MainActivity;
import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.databinding.FragmentSearchBinding;
import com.melsatro.dialogs.AlertDialogFragment;
import com.melsatro.dialogs.ParadasDialog;
import com.melsatro.entities.Parada;
import com.melsatro.entities.SearchModel;
import com.melsatro.entities.Trip;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.responses.BannerModel;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.UIUtils;
import com.melsatro.view.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Fragment of the buy flow that gathers the search inputs; it also serves as the ParadasDialog
 * callback and restores the sensor orientation when a dialog is dismissed.
 */
public class SearchFragment extends BaseFragment<BuyFlow> implements DialogInterface.OnDismissListener, ParadasDialog.ParadasDialogCallback {

    ParadasDialog searchPlaceDialog;

    /**
     * Stop list handed to ParadasDialog; null until the stop request returns, and set to an empty
     * list if that request fails while the list is still null.
     */
    private ArrayList _paradas;

    /**
     * Captured in onPrepareOptionsMenu so the asynchronous trip result can toggle menu items
     * later; null until the menu has been prepared.
     */
    private Menu _menu;

    private Parada _selectedOrigin;
    private Parada _selectedDestiny;

    /**
     * fromDate is the departure date and toDate the optional return date; a null toDate means a
     * one-way search.
     */
    private Calendar fromDate, toDate;
    /**
     * Set when the stop-load error arrives while the fragment is not resumed, so onResume can show
     * the dialog later.
     */
    private boolean mustShowInitError = false;
    /**
     * Trip currently in travel, if any; decides whether the in-travel or the promotions menu item
     * is shown, and is what inTravelSelected opens.
     */
    private Trip _tripInTravel;

    private FragmentSearchBinding binding;
    private SearchFragmentViewModel viewModel;

    public SearchFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is needed for the in-travel and promotions items, and retaining the
        // instance keeps the chosen stops and dates across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedOrigin", _selectedOrigin);
        outState.putParcelable("selectedDestiny", _selectedDestiny);
        outState.putSerializable("fromDate", fromDate);
        outState.putSerializable("toDate", toDate);
        // The count is saved only when the field has text, since parseInt throws on an empty
        // string; setupView falls back to 1 when the key is absent.
        if (!binding.searchPassengersQty.getText().toString().isEmpty())
            outState.putInt("passengersQty", Integer.parseInt(binding.searchPassengersQty.getText().toString()));
        outState.putParcelable("trip", _tripInTravel);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        _menu = menu;
        boolean tripInTravelExist = _tripInTravel != null;
        // The two items are mutually exclusive: with a trip in travel only in-travel is shown,
        // otherwise only promotions.
        menu.findItem(R.id.action_in_travel).setVisible(tripInTravelExist).setEnabled(tripInTravelExist);
        menu.findItem(R.id.action_promotions).setVisible(!tripInTravelExist).setEnabled(!tripInTravelExist);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before setupView and the listeners touch its views, and the view
        // model must exist before setupObservers subscribes to it.
        binding = FragmentSearchBinding.inflate(LayoutInflater.from(getContext()));
        setupView(savedInstanceState);
        setupOnClickListener();
        setupParadas(savedInstanceState);
        viewModel = new SearchFragmentViewModel();
        setupObservers();
        viewModel.checkMessageBanner();

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows a stop-load error that was deferred while not resumed, once, and then clears the
        // flag.
        if (mustShowInitError) {
            showInitError();
            mustShowInitError = false;
        }


    }

    private void setupView(Bundle savedInstanceState) {
        // Clearing the transformation method makes the stop names appear as written rather than
        // transformed by the button style.
        binding.searchOriginBtn.setTransformationMethod(null);
        binding.searchDestinationBtn.setTransformationMethod(null);

        // Restores the previous choices; the passenger count defaults to 1 when it was not saved.
        if (savedInstanceState != null) {
            _selectedOrigin = savedInstanceState.getParcelable("selectedOrigin");
            _selectedDestiny = savedInstanceState.getParcelable("selectedDestiny");
            fromDate = (Calendar) savedInstanceState.getSerializable("fromDate");
            toDate = (Calendar) savedInstanceState.getSerializable("toDate");
            binding.searchPassengersQty.setText(String.valueOf(savedInstanceState.getInt("passengersQty", 1)));

        }


        SearchModel searchModel = _flow.getModel();

        // With no model date, departure defaults to today at midnight unless it was restored; for
        // example a current time of 15:42 becomes 00:00:00.000 of the same day.
        if (_flow.getModel() == null || _flow.getModel().get_arriveDate() == null) {
            if (fromDate == null) {
                fromDate = DateUtils.getActualDateTime();
                fromDate.set(Calendar.HOUR_OF_DAY, 0);
                fromDate.set(Calendar.MINUTE, 0);
                fromDate.set(Calendar.SECOND, 0);
                fromDate.set(Calendar.MILLISECOND, 0);
            }
        } else {
            //Si tengo un modelo cargado, quiere decir que estoy editando la ida, por lo tanto seteo los valores del modelo
            if (searchModel != null && fromDate == null && searchModel.get_arriveDate() != null) {
                // Model values fill only what is still unset: the departure date, the destination
                // if none is chosen, and the passenger count only while it is still the default "1".
                fromDate = searchModel.get_arriveDate();
                if (_selectedDestiny == null && searchModel.get_destiny() != null)
                    _selectedDestiny = searchModel.get_destiny();



                // Only the default "1" is replaced: a model quantity of 2 turns "1" into "2",
                // while a restored "3" is kept.
                if (binding.searchPassengersQty.getText().toString().equals("1") && searchModel.get_ticketQuantity() > 0)
                    binding.searchPassengersQty.setText(String.valueOf(searchModel.get_ticketQuantity()));
            }
        }

        if (_selectedOrigin != null) {
            binding.searchOriginBtn.setText(_selectedOrigin.getDescripcion());
        }
        if (_selectedDestiny != null) {
            binding.searchDestinationBtn.setText(_selectedDestiny.getDescripcion());
        }
        if (fromDate != null) {
            binding.searchArriveDate.setText(DateUtils.formatDate(fromDate, "dd MMM yyyy"));
        }
        if (toDate != null) {
            binding.searchBackDate.setText(DateUtils.formatDate(toDate, "dd MMM yyyy"));
        }
        // After a restore the back-date button shows the cancel icon if a return date exists and
        // the calendar icon otherwise, matching what its click handler does.
        if (savedInstanceState != null) {
            binding.searchBackDateBtn.setImageResource(toDate != null ? R.drawable.icon_cancel : R.drawable.calendar);
        }

        // The swap button appears here only when both stops are set; setOrigin and setDestination
        // later show it as soon as either one is set.
        if (_selectedOrigin != null && _selectedDestiny != null) {
            binding.searchSwapWhere.setVisibility(View.VISIBLE);
        }

        // Html.fromHtml together with LinkMovementMethod makes the links inside the message string
        // clickable.
        binding.searchMessage2.setText(Html.fromHtml(getString(R.string.search_msg2)));
        binding.searchMessage2.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void setupOnClickListener() {
        binding.searchSwapWhere.setOnClickListener(this::swapPlaces);
        binding.searchOriginBtn.setOnClickListener(this::onSearchPlace);
        binding.searchDestinationBtn.setOnClickListener(this::onSearchPlace);

        // The date text, its button and its label all open the same departure picker.
        binding.searchArriveDate.setOnClickListener(v -> displayNewDatePicker(binding.searchArriveDate, true));
        binding.searchArriveDateBtn.setOnClickListener(v -> displayNewDatePicker(binding.searchArriveDate, true));
        binding.searchArriveDateLbl.setOnClickListener(v -> displayNewDatePicker(binding.searchArriveDate, true));
        binding.searchBackDate.setOnClickListener(v -> displayNewDatePicker(binding.searchBackDate, false));
        binding.searchBackDateLbl.setOnClickListener(v -> displayNewDatePicker(binding.searchBackDate, false));
        // When a return date is set this button clears it, resetting the icon and text; otherwise
        // it opens the return picker.
        binding.searchBackDateBtn.setOnClickListener(v -> {
            if (toDate != null) {
                toDate = null;
                ((ImageButton) v).setImageResource(R.drawable.calendar);
                binding.searchBackDate.setText("");
            } else {
                displayNewDatePicker(binding.searchBackDate, false);
            }
        });
        // The count is capped at 4 here and kept at 1 or more by the minus button; both handlers
        // assume the field holds a number.
        binding.searchPassengersPlus.setOnClickListener(v -> {
            int value = Integer.parseInt(binding.searchPassengersQty.getText().toString());
            if (value < 4) {
                binding.searchPassengersQty.setText(String.valueOf(value + 1));
            }
        });

        binding.searchPassengersMinus.setOnClickListener(v -> {
            int value = Integer.parseInt(binding.searchPassengersQty.getText().toString());
            if (value > 1) {
                binding.searchPassengersQty.setText(String.valueOf(value - 1));
            }

        });
        binding.searchSearch.setOnClickListener(v -> search());
    }

    private void setupObservers() {
        // Configurar el observer
        viewModel.getMessageLoadLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoaded) {
                if (isLoaded) {
                    binding.bannerMessageView.setup(new BannerModel(viewModel.getMessage().getContent(),
                            viewModel.getMessage().getMessage(), viewModel.getMessage().getBackGroundColor()));
                    binding.bannerMessageView.setVisibility(View.VISIBLE);
                }


            }
        });
    }


    private void setupParadas(Bundle savedInstanceState) {
        // A fresh start, or a bundle without a "paradas" entry, loads the stops and the trip in
        // travel from the service.
        if (savedInstanceState == null || !savedInstanceState.containsKey("paradas")) {
            // Progress is hidden by getParadas in both its success and error paths.
            _flow.showProgress(true);

            BusinessModel bm = BusinessModel.getInstance(_flow, getActivity().getBaseContext());
            // The trip result can arrive after the menu was prepared, so the callback toggles the
            // items again itself.
            bm.getTripInTravel((MainApplication) getActivity().getApplication(), new ModelServiceResponse<Trip>() {
                @Override
                public void onSuccess(Trip result) {
                    _tripInTravel = result;

                    //Vuelvo a chequear el estado del menu con los viajes en curso
                    if (_menu != null) {
                        MenuItem inTravelMenuItem = _menu.findItem(R.id.action_in_travel);
                        // If the in-travel item is missing, tripInTravelExist stays false and
                        // promotions is shown.
                        boolean tripInTravelExist = false;
                        if (inTravelMenuItem != null) {
                            tripInTravelExist = _tripInTravel != null;
                            inTravelMenuItem.setVisible(tripInTravelExist).setEnabled(tripInTravelExist);
                        }
                        MenuItem promoItem = _menu.findItem(R.id.action_promotions);
                        if (promoItem != null)
                            promoItem.setVisible(!tripInTravelExist).setEnabled(!tripInTravelExist);
                    }
                }

                @Override
                public void onError(String msg) {
                    // A trip error is only logged; the menu stays as last prepared.
                    AppLog.e("SearchFragment", msg);
                }
            });

            getParadas();
        } else {
            // Restores the stops and trip from the bundle without calling the service.
            _paradas = savedInstanceState.getParcelableArrayList("paradas");
            _tripInTravel = savedInstanceState.getParcelable("trip");


            if (_menu != null) {
                MenuItem item = _menu.findItem(R.id.action_in_travel);
                boolean tripInTravelExist = _tripInTravel != null;
                if (item != null)
                    item.setVisible(tripInTravelExist).setEnabled(tripInTravelExist);
                MenuItem promoItem = _menu.findItem(R.id.action_promotions);
                if (promoItem != null)
                    promoItem.setVisible(!tripInTravelExist).setEnabled(!tripInTravelExist);
            }
        }


    }

    // Call to WebService
    private void getParadas() {
        BusinessModel bm = BusinessModel.getInstance(_flow, getActivity().getBaseContext());
        bm.getParadas(getActivity(), new BaseServiceResponse<List>() {
            @Override
            public void onSuccess(List result) {
                // A non-empty result is sorted with Collections.sort, which needs Parada to be
                // Comparable, then copied; a null or empty result counts as a load error.
                if (result != null && result.size() != 0) {
                    Collections.sort(result);
                    _paradas = new ArrayList<Parada>(result);
                    _flow.showProgress(false);
                } else {
                    SearchFragment.this.showInitError();
                    _flow.showProgress(false);
                }
            }

            @Override
            public void onError(String msg) {
                AppLog.e("SearchFragment", msg);
                // Keeps any list already loaded, and otherwise leaves an empty, non-null list for
                // the stop dialog.
                if (_paradas == null) _paradas = new ArrayList<Parada>();
                SearchFragment.this.showInitError();
                _flow.showProgress(false);
            }
        });
    }

    private void showInitError() {
        // The dialog is shown only while resumed; otherwise the flag defers it to onResume. Its
        // retry button calls getParadas again, without showing progress or asking for the trip
        // again.
        if (this.isResumed()) {
            AlertDialogFragment newFragment = new AlertDialogFragment(null,
                    getResources().getString(R.string.paradas_get_error),
                    getResources().getString(R.string.action_retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SearchFragment.this.getParadas();
                        }
                    }, null);
            newFragment.show(getFragmentManager(), "no_paradas");
        } else
            mustShowInitError = true;
    }


    @Override
    public void inTravelSelected() {
        ((MainActivity) getActivity()).createTripsFlow(_tripInTravel);
    }

    /**
     * Called when someone click on Origin/Destination
     */
    public void onSearchPlace(View v) {
        // 1 stands for the origin button and 2 for any other view, which here means the
        // destination button.
        int selected = 0;
        if (v.getId() == R.id.search_origin_btn) {
            selected = 1;
        } else {
            selected = 2;
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // The stop already chosen at the other end is passed along: the destination when picking
        // the origin, and the origin when picking the destination.
        searchPlaceDialog = ParadasDialog.newInstance(selected, _paradas, new ParadasDialog.ParadasDialogCallback() {
            @Override
            public void setOrigin(Parada p) {
                SearchFragment.this.setOrigin(p);
            }

            @Override
            public void setDestination(Parada p) {
                SearchFragment.this.setDestination(p);
            }
        }, selected == 1 ? _selectedDestiny : _selectedOrigin);
        // Takes the choice when the system recreates the dialog without its handler.
        searchPlaceDialog.setTargetFragment(this, 0);
        searchPlaceDialog.show(fragmentTransaction, "searchPlace");
    }

    /**
     * Set the Origin
     *
     * @param parada The selected end point
     */
    public void setOrigin(Parada parada) {
        // A null stop restores the placeholder text, and the swap button is hidden only when
        // neither end is set.
        _selectedOrigin = parada;
        if (parada != null) {
            binding.searchOriginBtn.setText(parada.getDescripcion());
            binding.searchSwapWhere.setVisibility(View.VISIBLE);
        } else {
            binding.searchOriginBtn.setText(getString(R.string.search_departure));
            if (_selectedDestiny == null)
                binding.searchSwapWhere.setVisibility(View.GONE);
        }
    }

    /**
     * Set the Destination
     *
     * @param parada The selected end point. If it is null, the default value is set.
     */
    public void setDestination(Parada parada) {
        // Mirrors setOrigin: a null stop restores the placeholder, and the swap button is hidden
        // only if the origin is also null.
        _selectedDestiny = parada;
        if (parada != null) {
            binding.searchDestinationBtn.setText(parada.getDescripcion());
            binding.searchSwapWhere.setVisibility(View.VISIBLE);
        } else {
            binding.searchDestinationBtn.setText(getString(R.string.search_arrival));
            if (_selectedOrigin == null)
                binding.searchSwapWhere.setVisibility(View.GONE);
        }
    }

    /**
     * Swap the selected places
     */
    private void swapPlaces(View v) {
        // The origin is kept in a local first because setOrigin overwrites the field; origin A and
        // destination B become B and A, and a null end simply swaps as null.
        Parada origin = _selectedOrigin;
        this.setOrigin(_selectedDestiny);
        this.setDestination(origin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, and it is the same constant used as the request code in
        // displayNewDatePicker.
        if (resultCode == CalendarActivityDialog.CALENDAR_RESULT_OK) {
            boolean isFrom = data.getBooleanExtra("isFrom", true);
            Calendar selectedDate = (Calendar) data.getSerializableExtra("selectedDate");
            if (isFrom) {
                // A departure later than the return date is rejected, and one earlier than the
                // departure is rejected for the return; in both cases the state stays as it was.
                if (toDate != null && selectedDate.after(toDate)) {
                    UIUtils.showError(SearchFragment.this, null, getString(R.string.search_error_date_go_greater));
                    return;
                }
            }
            if (!isFrom && fromDate != null) {
                if (selectedDate.before(fromDate)) {
                    UIUtils.showError(SearchFragment.this, null, getString(R.string.search_error_date_return_less));
                    return;
                }
            }
            if (isFrom)
                fromDate = selectedDate;
            else
                toDate = selectedDate;

            (isFrom ? binding.searchArriveDate : binding.searchBackDate).setText(DateUtils.formatDate(selectedDate, "dd MMM yyyy"));

            if (!isFrom) {
                // The button is looked up through the activity; once a return date is set it shows
                // the cancel icon, so the next tap clears the date.
                ImageButton btn = getActivity().findViewById(R.id.search_backDate_btn);
                btn.setImageResource(toDate != null ? R.drawable.icon_cancel : R.drawable.calendar);
            }
        }
    }

    /**
     * Display the date picker for arrive and return date.
     *
     * @param parent The textview to display the date
     * @param isFrom If it's true it's from if it's false back date
     */
    private void displayNewDatePicker(TextView parent, boolean isFrom) {
        // The departure picker opens on fromDate, or on now if that is unset; the return picker
        // opens on toDate, or on fromDate when no return date is set.
        Calendar initialDate = Calendar.getInstance();
        if (isFrom && fromDate != null)
            initialDate = fromDate;
        else if (!isFrom && toDate != null)
            initialDate = toDate;
        else if (!isFrom && toDate == null)
            initialDate = fromDate;

        // The minimum is always now; the maximum is toDate when picking a departure while a return
        // date is set, and otherwise one year from now.
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = toDate != null && isFrom ? toDate : Calendar.getInstance();
        // Adding a year only when maxDate is a fresh instance means toDate itself is never changed
        // by this line.
        if (toDate == null || !isFrom)
            maxDate.add(Calendar.YEAR, 1);


        Intent intent = new Intent(getActivity(), CalendarActivityDialog.class);
        intent.putExtra("isFrom", isFrom);
        intent.putExtra("initialDate", initialDate);
        intent.putExtra("minDate", minDate);
        intent.putExtra("maxDate", maxDate);

        startActivityForResult(intent, CalendarActivityDialog.CALENDAR_RESULT_OK);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Puts screen orientation back under sensor control when a dialog that uses this listener
        // closes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    /**
     * Call the activity to search trips
     */
    private void search() {
        // Checks run in this order: origin set, destination set, then different ids; the first
        // failure shows its message and stops the search.
        if (_selectedOrigin == null) {
            UIUtils.showError(SearchFragment.this, null, getString(R.string.search_error_select_origin));
            return;
        }
        if (_selectedDestiny == null) {
            UIUtils.showError(SearchFragment.this, null, getString(R.string.search_error_select_destination));
            return;
        }

        if (_selectedOrigin.getId() == _selectedDestiny.getId()) {
            UIUtils.showError(SearchFragment.this, null, getString(R.string.search_error_equal_origin_destination));
            return;
        }

        // Falls back to 1 passenger if the field cannot be parsed.
        int passengersQty = 1;
        try {
            passengersQty = Integer.parseInt(binding.searchPassengersQty.getText().toString());
        } catch (Exception e) {
        }

        //Actualizo el orden de las paradas con los lugares seleccionados
        ArrayList<Parada> list = new ArrayList<>();
        // The chosen stops go to updateParadasOrder with the origin first, then the destination.
        list.add(_selectedOrigin);
        list.add(_selectedDestiny);
        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).updateParadasOrder(list);

        // The analytics event is logged before the flow moves on, using the same passenger count
        // passed to goNext.
        logSearchAnalytics(passengersQty);

        _flow.goNext(_selectedOrigin, _selectedDestiny, fromDate, toDate, passengersQty);
    }

    private void logSearchAnalytics(int passengersQty) {
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putLong("origin_place_id_selected", _selectedOrigin.getId());
        analyticsBundle.putString("origin_place_code_select", _selectedOrigin.getCodigo());
        analyticsBundle.putString("origin_place_selected", _selectedOrigin.getDescripcion());
        analyticsBundle.putLong("arrive_place_id_selected", _selectedDestiny.getId());
        analyticsBundle.putString("arrive_place_code_select", _selectedDestiny.getCodigo());
        analyticsBundle.putString("arrive_place_selected", _selectedDestiny.getDescripcion());
        // The departure date is always logged; the return key is added only when a return date
        // exists.
        analyticsBundle.putString("departure_date_selected", DateUtils.formatDate(fromDate, "yyyy-MM-dd"));
        if (toDate != null)
            analyticsBundle.putString("arrive_date_selected", DateUtils.formatDate(toDate, "yyyy-MM-dd"));
        analyticsBundle.putInt("passengers_quantity", passengersQty);
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_search_home_button_search), analyticsBundle);
    }

}
