/*
 * Shows the offer held in the buy flow's model and gathers what a search with it needs: origin and
 * destination stops, passenger count and travel date. onCreateView fills the labels from the offer
 * and restores earlier choices, first from the saved-state bundle and otherwise from the flow
 * model. It then sets the calendar limits and starts loading the stop list for the place picker
 * dialog. The dialog reports picks back through setOrigin and setDestination. The continue button
 * logs an analytics event, checks the choices in search, writes them back to the model and
 * advances the flow with goNext.
 */
package com.melsatro.view.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.dialogs.ParadasDialog;
import com.melsatro.entities.Offer;
import com.melsatro.entities.Parada;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.model.BusinessModel;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.navigation.NavigationManager;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.ImageDownloader;
import com.melsatro.utils.ImageUtils;
import com.melsatro.utils.UIUtils;
import com.melsatro.widgets.CustomCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements the dialog callback so that ParadasDialog, shown from onSearchPlace, can hand the
 * picked stop back through setOrigin or setDestination.
 */
public class OffersDetailFragment extends BaseFragment<BuyFlow> implements ParadasDialog.ParadasDialogCallback {

    private MainApplication _mainApp;
    private Offer _offer;
    private Parada _selectedOrigin;
    private Parada _selectedDestiny;
    private Button _departure;
    private Button _arrival;
    private TextView _passengersQty;
    /**
     * Stop list for the picker dialog; it stays null until the getParadas request started in
     * onCreateView answers.
     */
    private List _paradas;
    private CustomCalendar _calendar;
    private Button _continueButton;

    /**
     * minDate and maxDate are the day bounds given to the calendar, both truncated to midnight in
     * onCreateView.
     */
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selectedDate;
    /**
     * Chosen travel date; it is saved in onSaveInstanceState and sent to goNext. It is not the
     * same variable as the local fromDate in onCreateView, which is the first purchasable date.
     */
    private Calendar fromDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as _paradas survive
        // while the view is still rebuilt through onCreateView.
        setRetainInstance(true);
        // The cast requires the host application to be MainApplication; it is used as the context
        // for the carrier image request.
        _mainApp = (MainApplication)getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offers_detail, container, false);

        // The offer is read from the flow model every time the view is built, so the model must
        // already hold it.
        _offer = _flow.getModel().getOffer();

        TextView offerDiscountText = v.findViewById(R.id.offer_detail_discount);
        TextView offerBuyingRangeText = v.findViewById(R.id.offers_detail_buying_range);
        TextView offerValidRangeText = v.findViewById(R.id.offers_detail_valid_range);
        TextView offerPackText = v.findViewById(R.id.offer_detail_pack_text);
        TextView offerValidDaysText = v.findViewById(R.id.offer_detail_valid_days);
        TextView offerQualityText = v.findViewById(R.id.offer_detail_quality);
        final ImageView carrierImage = v.findViewById(R.id.offer_detail_company);

        //obtengo imagen de base
        ImageUtils.getServiceImage(_mainApp, _offer.getCarrierURL(), new ImageDownloader.ImageDownloaded() {
            @Override
            public void imageDownloaded(Bitmap bitmap) {
                // Runs when the download completes and fills the captured image view.
                carrierImage.setImageBitmap(bitmap);
            }
        });


        // Origin & Destination
        _departure = v.findViewById(R.id.offer_detail_origin);
        _arrival = v.findViewById(R.id.offer_detail_destination);
        _passengersQty = v.findViewById(R.id.offer_detail_passengers_qty);
        ImageButton passengers_plus = v.findViewById(R.id.offer_detail_passengers_plus);
        ImageButton passengers_minus = v.findViewById(R.id.offer_detail_passengers_minus);

        offerDiscountText.setText(_offer.getDiscountText());


        // The first and last entries are used as the purchase range bounds, so the list needs at
        // least one date.
        List<Long> purchaseableDates = _offer.getPurchaseableDates();
        Calendar fromDate = DateUtils.getDateFromMilis(purchaseableDates.get(0));
        Calendar toDate = DateUtils.getDateFromMilis(purchaseableDates.get(purchaseableDates.size() - 1));

        // With several dates the range reads as "dd MMM / dd MMM"; with a single date only that
        // day is shown, with the month name in full ("dd MMMM").
        if(purchaseableDates.size() > 1 )
            offerBuyingRangeText.setText(String.format("%s / %s", DateUtils.formatDate(fromDate, "dd MMM") , DateUtils.formatDate(toDate, "dd MMM")));
        else
            offerBuyingRangeText.setText(DateUtils.formatDate(fromDate, "dd MMMM"));

        // Equal start and end times mean a one-day validity, which is shown with the month name in
        // full instead of as a range.
        if (_offer.getValidSince().getTimeInMillis() != _offer.getValidUntil().getTimeInMillis())
            offerValidRangeText.setText(String.format("%s / %s", DateUtils.formatDate(_offer.getValidSince(), "dd MMM"), DateUtils.formatDate(_offer.getValidUntil(), "dd MMM")));
        else
            offerValidRangeText.setText(DateUtils.formatDate(_offer.getValidSince(), "dd MMMM"));

        offerQualityText.setText(_offer.getServiceQuality());

        // When the offer fixes the departure place, the button only shows it, gets the theme's
        // selectable background and no click listener, and that place becomes the origin.
        // Otherwise the user picks the origin through the dialog.
        if (_offer.getPlaceDeparture() != null) {
            _departure.setText(_offer.getPlaceDeparture().getDescripcion());
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, false);
            _departure.setBackgroundResource(outValue.resourceId);
            _departure.setAllCaps(false);
            _selectedOrigin = _offer.getPlaceDeparture();
        } else {
            // Saved state wins; the model's origin is used only on a fresh creation, for example
            // after coming back to this screen from a later step.
            if (savedInstanceState != null) {
                _selectedOrigin = savedInstanceState.getParcelable("selectedOrigin");
            }
            else{

                if(_flow.getModel().get_origin() != null)
                    _selectedOrigin = _flow.getModel().get_origin();
            }

            if (_selectedOrigin != null)
                _departure.setText(_selectedOrigin.getDescripcion());

            _departure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchPlace(v);
                }
            });

            // The arrow marks the button as tappable, and clearing the transformation method stops
            // the button from showing the description in all caps.
            _departure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
            _departure.setCompoundDrawablePadding(30);
            _departure.setTransformationMethod(null);
        }

        if (_offer.getPlaceArrival() != null) {
            _arrival.setText(_offer.getPlaceArrival().getDescripcion());
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, false);
            _arrival.setBackgroundResource(outValue.resourceId);
            _arrival.setAllCaps(false);
            _selectedDestiny = _offer.getPlaceArrival();
        } else {
            // Same precedence as for the origin: saved state first, then the model's destination.
            if (savedInstanceState != null){
                _selectedDestiny = savedInstanceState.getParcelable("selectedDestiny");
            }
            else{
                if(_flow.getModel().get_destiny() != null)
                    _selectedDestiny = _flow.getModel().get_destiny();
            }

            if (_selectedDestiny != null) {
                _arrival.setText(_selectedDestiny.getDescripcion());
            }


            _arrival.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchPlace(v);
                }
            });

            _arrival.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
            _arrival.setCompoundDrawablePadding(5);
            _arrival.setTransformationMethod(null);
        }

        // Passenger quantity
        if (savedInstanceState != null) {
            _passengersQty.setText(String.valueOf(savedInstanceState.getInt("passengersQty")));
        } else {
            // The model's count is used only when positive; otherwise the text view keeps its text
            // from the layout.
            if(_flow.getModel().get_ticketQuantity() > 0){
                _passengersQty.setText(String.valueOf(_flow.getModel().get_ticketQuantity()));
            }
        }

        int quantityPack = _offer.getQuantityDiscount();

        // Pack offers fix the count to the pack size, for example 3, and hide the plus and minus
        // buttons. This overwrites any restored or model count.
        if (quantityPack > 1) {
            offerPackText.setText(String.format(getString(R.string.offers_detail_pack_text), quantityPack));
            _passengersQty.setText(String.valueOf(quantityPack));

            // The cast requires the count's parent to be a RelativeLayout; the rule moves the
            // count to the right edge once the buttons are hidden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _passengersQty.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            passengers_plus.setVisibility(View.INVISIBLE);
            passengers_minus.setVisibility(View.INVISIBLE);

        } else {
            offerPackText.setVisibility(View.GONE);

            passengers_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text view is the only store of the count, so each tap parses it again.
                    int passengersQty = Integer.parseInt(_passengersQty.getText().toString());
                    int result = passengersQty + 1;
                    // The upper limit is 4: from 3 a tap gives 4, and at 4 nothing changes.
                    if (passengersQty < 4)
                        _passengersQty.setText(String.valueOf(result));
                }
            });

            passengers_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int passengersQty = Integer.parseInt(_passengersQty.getText().toString());
                    int result = passengersQty - 1;
                    // The lower limit is 1: from 2 a tap gives 1, and at 1 nothing changes.
                    if (passengersQty > 1)
                        _passengersQty.setText(String.valueOf(result));
                }
            });

        }


        String validDaysText = _offer.getValidDaysText(getContext());

        // A null text hides the valid-days row.
        if (validDaysText != null) {
            offerValidDaysText.setText(validDaysText);
            offerValidDaysText.setVisibility(View.VISIBLE);
        } else {
            offerValidDaysText.setVisibility(View.GONE);
        }

        _calendar = v.findViewById(R.id.offer_detail_calendar);
        _calendar.setHeaderBackground(R.color.calendar_title_background);
        _calendar.setHeaderTextColor(R.color.calendar_title);

        // Default date: today, or the first purchasable date if it is later
        selectedDate = DateUtils.getActualDateTime();

        // The default is the current date unless the first purchasable date is later. In that case
        // selectedDate becomes the same object as the local fromDate, so the truncation below
        // changes both.
        if(fromDate.getTimeInMillis() > selectedDate.getTimeInMillis())
            selectedDate = fromDate;


        // Truncating to midnight makes the lower bound a whole day.
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        // minDate now refers to the same Calendar object as selectedDate; assigning selectedDate
        // again below does not move minDate.
        minDate = selectedDate;

        // maxDate is the same object as toDate, moved to midnight of the last purchasable day.
        maxDate = toDate;
        maxDate.set(Calendar.HOUR_OF_DAY, 0);
        maxDate.set(Calendar.MINUTE, 0);
        maxDate.set(Calendar.SECOND, 0);
        maxDate.set(Calendar.MILLISECOND, 0);

        // A date from saved state, or else the model's earlier arrive date, replaces the default
        // but not the bounds.
        if (savedInstanceState != null) {
            Calendar date = (Calendar) savedInstanceState.getSerializable("fromDate");
            if (date != null) {
                selectedDate = date;
            }
        } else {
            if(_flow.getModel().get_arriveDate() != null)
                selectedDate = _flow.getModel().get_arriveDate();
        }

        // From here on, the field holds the travel date that is saved, logged against the calendar
        // and passed to goNext.
        this.fromDate = selectedDate;


        // Arguments are the selected time and then the lower and upper bounds, each boxed or
        // passed as null.
        _calendar.setValues(this.fromDate.getTimeInMillis(), minDate != null ? new Long(minDate.getTimeInMillis()) : null,  maxDate != null ? new Long(maxDate.getTimeInMillis()) : null);

        // Limits the selectable days to the offer's purchasable dates.
        if(_offer.getPurchaseableDates() != null)
            _calendar.setValidDates(_offer.getPurchaseableDates());

        _calendar.setNewDateListener(new CustomCalendar.CalendarCallback() {
            @Override
            public void onSelectedChange(Calendar date) {
                // Stores the picked date and redraws the calendar with the same bounds.
                OffersDetailFragment.this.fromDate = date;
                _calendar.setValues(OffersDetailFragment.this.fromDate.getTimeInMillis(), minDate != null ? new Long(minDate.getTimeInMillis()) : null,maxDate != null ? new Long(maxDate.getTimeInMillis()) : null);
            }
        });

        // The progress indicator stays visible until the stop list request succeeds or fails.
        _flow.showProgress(true);
        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getParadas(getActivity(), new BaseServiceResponse<List>() {
            @Override
            public void onSuccess(List paradas) {
                // Sorting relies on the natural ordering of the returned items.
                Collections.sort(paradas);
                _paradas = paradas;
                _flow.showProgress(false);
            }

            @Override
            public void onError(String message) {
                // A list already loaded by the retained instance is kept; otherwise an empty list
                // replaces null before the dialog can receive it.
                if (_paradas == null)
                    _paradas = new ArrayList();
                _flow.showProgress(false);
            }
        });


        _continueButton = v.findViewById(R.id.offer_detail_continue);
        _continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putParcelable("selectedOrigin", _selectedOrigin);
        outState.putParcelable("selectedDestiny", _selectedDestiny);
        // The count is stored as a number parsed from the text view.
        outState.putInt("passengersQty", Integer.parseInt(_passengersQty.getText().toString()));
        outState.putSerializable("fromDate", fromDate);
    }

    /**
     * Analytics runs before the checks. If a place is missing, no event is logged; a search later
     * rejected for equal places is still logged.
     */
    public void goSearch() {
        logSearchAnalytics();
        this.search();
    }

    private void logSearchAnalytics() {
        Offer offer = _flow.getModel().getOffer();

        Bundle bundle = new Bundle();
        bundle.putLong("offer_id", offer.getId());
        bundle.putString("offer_name", offer.getDescription());
        bundle.putString("company_id", offer.getCarrierId());

        // The offer's fixed place takes precedence, as it did when onCreateView set
        // _selectedOrigin.
        Parada origin = offer.getPlaceDeparture() != null ? offer.getPlaceDeparture() : _selectedOrigin;
        // Places not chosen yet: search() reports the error
        if (origin == null)
            return;
        bundle.putLong("departure_place_id", origin.getId());
        bundle.putString("departure_place_name", origin.getDescripcion());

        Parada destiny = offer.getPlaceArrival() != null ? offer.getPlaceArrival() : _selectedDestiny;
        if (destiny == null)
            return;
        bundle.putLong("arrive_place_id", destiny.getId());
        bundle.putString("arrive_place_name", destiny.getDescripcion());

        // The date comes from the calendar's own selection rather than from the fromDate field.
        String travelDate = DateUtils.formatDate(_calendar.getSelectedDate(), "yyyy-MM-dd");
        bundle.putString("travel_date", travelDate);

        int passengers = Integer.parseInt(_passengersQty.getText().toString());
        bundle.putInt("passengers_quantity", passengers);

        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_offers_detail_continue), bundle);
    }

    public void onSearchPlace(View v) {
        // 1 means the origin button was tapped and 2 the destination button.
        int placeSearch = v.getId() == R.id.offer_detail_origin ? 1 : 2;
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Parada placeSelected = null;
        // The dialog gets the place on the other side: when picking the origin, it receives the
        // current destination, and the reverse.
        if (placeSearch == 1) {
            if (_selectedDestiny != null)
                placeSelected = _selectedDestiny;
        } else {
            if (_selectedOrigin != null)
                placeSelected = _selectedOrigin;
        }
        // Until the stop list request finishes, _paradas may still be null here.
        ParadasDialog.newInstance(placeSearch, _paradas, this, placeSelected).show(ft, "searchPlace");
    }

    @Override
    public void setOrigin(Parada parada) {
        // A null pick clears the selection and puts the prompt text back on the button.
        _selectedOrigin = parada;
        if(parada != null)
            _departure.setText(parada.getDescripcion());
        else
            _departure.setText(getString(R.string.search_departure));
    }

    @Override
    public void setDestination(Parada parada) {
        // Mirrors setOrigin for the arrival button.
        _selectedDestiny = parada;
        if(parada != null)
            _arrival.setText(parada.getDescripcion());
        else
            _arrival.setText(getString(R.string.search_arrival));
    }


    private void search() {
        // The checks run in order (origin, then destination, then distinct places); the first
        // failure shows an error and stops the search.
        if (_selectedOrigin == null) {
            UIUtils.showError(this, null, getString(R.string.search_error_select_origin));
            return;
        }

        if (_selectedDestiny == null) {
            UIUtils.showError(this, null, getString(R.string.search_error_select_destination));
            return;
        }

        // Places are compared by id.
        if (_selectedOrigin.getId() == _selectedDestiny.getId()) {
            UIUtils.showError(this, null, getString(R.string.search_error_equal_origin_destination));
            return;
        }

        // If the text cannot be parsed, the count stays at 1 and the exception is ignored.
        int passengersQty = 1;
        try {
            passengersQty = Integer.valueOf(_passengersQty.getText().toString());
        } catch (Exception ex) {

        }

        List services = _offer.getServices();

        // Writing the choices to the model lets onCreateView restore them if the user returns to
        // this screen.
        _flow.getModel().set_origin(_selectedOrigin);
        _flow.getModel().set_destiny(_selectedDestiny);
        _flow.getModel().set_arriveDate(this.fromDate);
        _flow.getModel().set_ticketQuantity(passengersQty);

        // An empty service list is sent as null, the same as a missing one.
        _flow.goNext(_selectedOrigin, _selectedDestiny, this.fromDate, null, passengersQty, _offer.getId(), _offer.getCarrierId(), _offer.getServiceQualityId(), services != null && services.size() > 0 ? services : null);
    }

    @Override
    public NavigationManager.BackAction onBackAction() {
        return super.onBackAction();
    }
}
