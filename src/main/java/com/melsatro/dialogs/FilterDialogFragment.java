/*
 * Shows a filter panel for a list of Servicio objects and reports the edited filter through
 * FilterDialogListener. newInstance copies the caller's FilterSelected into the dialog's own
 * _filter. onCreate derives quality and company choices and a tariff range from the services, adds
 * an hour bar over 0 to 24 and a price bar over that range, and writes each control change
 * straight into _filter. Apply clears the view references kept on every FilterItem, passes _filter
 * to the handler and dismisses; Cancel does the same clearing without calling the handler.
 */
package com.melsatro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melsatro.R;
import com.melsatro.entities.FilterItem;
import com.melsatro.entities.Servicio;
import com.melsatro.widgets.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterDialogFragment extends Dialog {

    private Activity _baseActivity;
    /**
     * Working copy edited by every control; it is what Apply hands to the handler.
     */
    private FilterSelected _filter;
    private FilterDialogListener _handler;
    /**
     * Raw list treated as Servicio elements by fillFilter; it must be set before onCreate runs.
     */
    private List _servicios;
    private FilterSelected _oldFilter;
    private LinearLayout _hoursContainer;
    private LinearLayout _priceContainer;
    private LinearLayout _listCompanies;
    private LinearLayout _listQualities;
    private TextView _priceText;
    private TextView _priceLeft;
    private TextView _priceRight;
    private TextView _hoursText;
    private TextView _hoursLeft;
    private TextView _hoursRight;
    private Switch _onlyOffers;
    private Switch _onlyEticket;

    /**
     * Goes through the constructor first, so _filter exists before copyFrom fills it. The services
     * and handler are set only here, and onCreate reads both; the public constructor alone leaves
     * them unset.
     */
    public static FilterDialogFragment newInstance(Activity activity, List servicios, FilterSelected filter, FilterDialogListener handler) throws CloneNotSupportedException {
        FilterDialogFragment instance = new FilterDialogFragment(activity);
        instance._handler = handler;
        instance._servicios = servicios;
        instance._oldFilter = filter;
        instance._filter.copyFrom(filter);
        return instance;
    }

    public FilterDialogFragment(Activity activity) {
        super(activity);
        _baseActivity = activity;
        _filter = new FilterSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filter);
        _hoursContainer = findViewById(R.id.filter_hours_container);
        _priceContainer = findViewById(R.id.filter_price_container);
        _listCompanies = findViewById(R.id.filter_company_list);
        _listQualities = findViewById(R.id.filter_quality_list);
        _priceText = findViewById(R.id.filter_price_text);
        _priceLeft = findViewById(R.id.filter_price_left);
        _priceRight = findViewById(R.id.filter_price_right);
        _hoursText = findViewById(R.id.filter_hours_text);
        _hoursLeft = findViewById(R.id.filter_hours_left);
        _hoursRight = findViewById(R.id.filter_hours_right);
        _onlyOffers = findViewById(R.id.filter_only_offers);
        _onlyEticket = findViewById(R.id.filter_only_eticket);
        Button btnCancel = findViewById(R.id.dialog_filter_cancel);
        Button btnApply = findViewById(R.id.dialog_filter_apply);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are walked because loadAdapter stored an ImageButton on each item;
                // clearing them leaves the items with no hold on this dialog's views after it
                // closes.
                for(FilterItem filterItem : (List<FilterItem>)_filter._companies){
                    filterItem.setTransientButton(null);
                }

                for(FilterItem filterItem : (List<FilterItem>)_filter._qualities){
                    filterItem.setTransientButton(null);
                }

                dismiss();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(FilterItem filterItem : (List<FilterItem>)_filter._companies){
                    filterItem.setTransientButton(null);
                }

                for(FilterItem filterItem : (List<FilterItem>)_filter._qualities){
                    filterItem.setTransientButton(null);
                }

                // The handler receives the working copy itself, with every change made before
                // Apply already written into it.
                _handler.filterApply(_filter);
                dismiss();
            }
        });

        if(_filter==null) {
            _filter = new FilterSelected();
        }

        // Must run before the price bar is built, because the bar's bounds and starting selection
        // come from the range fillFilter computes.
        fillFilter(_servicios, _filter);

        // The hour bar's bounds are fixed at 0 and 24, and its listener mirrors each change into
        // both the labels and _filter.
        RangeSeekBar<Integer> rangeSeekHour = new RangeSeekBar<>(0, 24, getContext());
        rangeSeekHour.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rangeSeekHour.setSelectedMinValue(_filter._selectedMinHour);
        rangeSeekHour.setSelectedMaxValue(_filter._selectedMaxHour);
        rangeSeekHour.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, int minValue, int maxValue) {
                _hoursLeft.setText(String.valueOf(minValue));
                _hoursRight.setText(String.valueOf(maxValue));
                _filter._selectedMinHour = minValue;
                _filter._selectedMaxHour = maxValue;
            }
        });
        _hoursContainer.addView(rangeSeekHour);

        // For example, services priced 30, 12 and 18 give a bar from 12 to 30, which also starts
        // fully selected when no price had been chosen before.
        RangeSeekBar<Integer> rangeSeekPrice = new RangeSeekBar<>(_filter._priceMinValue, _filter._priceMaxValue, getContext());
        rangeSeekPrice.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rangeSeekPrice.setSelectedMinValue(_filter._selectedMinPrice);
        rangeSeekPrice.setSelectedMaxValue(_filter._selectedMaxPrice);
        rangeSeekPrice.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, int minValue, int maxValue) {
                _priceLeft.setText(String.valueOf(minValue));
                _priceRight.setText(String.valueOf(maxValue));
                _filter._selectedMinPrice = minValue;
                _filter._selectedMaxPrice = maxValue;
            }
        });
        _priceContainer.addView(rangeSeekPrice);

        // Price and hour labels start at the current selection.
        _priceRight.setText(String.valueOf(_filter._selectedMaxPrice));
        _priceLeft.setText(String.valueOf(_filter._selectedMinPrice));
        _hoursLeft.setText(String.valueOf(_filter._selectedMinHour));
        _hoursRight.setText(String.valueOf(_filter._selectedMaxHour));

        // Html.fromHtml lets the string resources carry markup; the price text is filled with the
        // range bounds through String.format.
        _hoursText.setText(Html.fromHtml(_baseActivity.getString(R.string.ticket_filter_timetable_range)));
        _priceText.setText(Html.fromHtml(String.format(_baseActivity.getString(R.string.ticket_filter_price_range),_filter._priceMinValue,_filter._priceMaxValue)));

        // Each call inflates one row per item, so the lists must already hold the "all" entry and
        // the service-derived entries that fillFilter added.
        loadAdapter(_listQualities, R.layout.dialog_filter_item, _filter._qualities);
        loadAdapter(_listCompanies, R.layout.dialog_filter_item, _filter._companies);

        // Each switch starts from the filter's stored flag and writes back on every toggle, so
        // Apply needs no extra read of the switches.
        _onlyOffers.setChecked(_filter.isSelectedOffered());
        _onlyOffers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _filter.setSelectedOffered(isChecked);
            }
        });

        _onlyEticket.setChecked(_filter.isSelectedEticket());
        _onlyEticket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _filter.setSelectedEticket(isChecked);
            }
        });
    }

    /**
     * Inflates one row per item and keeps the item in the button's tag for the click handler. It
     * also stores the button on the item, so the handlers of other rows can restyle it.
     */
    private void loadAdapter(LinearLayout list, int layout, final List filterItems) {
        for(final FilterItem item: (List<FilterItem>)filterItems){
            View convertView = getLayoutInflater().inflate(R.layout.dialog_filter_item, null);
            TextView txtName = convertView.findViewById(R.id.dialog_filter_item_name);
            final ImageButton imgButton = convertView.findViewById(R.id.dialog_filter_item_image);
            imgButton.setTag(item);
            item.setTransientButton(imgButton);

            // The initial icon reflects the item's selected flag at the time the row is built.
            if(item.getSelected())
                imgButton.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_sort_selected,null));
            else
                imgButton.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_sort_unselected,null));

            txtName.setText(item.getText());

            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterItem clickedItem = (FilterItem)v.getTag();
                    ImageButton ib = (ImageButton)v;

                    // Tapping a selected item only clears it, so every item in a list can end up
                    // unselected.
                    if(clickedItem.getSelected()) {
                        ib.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_sort_unselected,null));
                        clickedItem.setSelected(false);
                    } else {
                        // Selecting a specific item clears the "all" item, and vice versa
                        if(!clickedItem.getIsAllItem()){
                            for(FilterItem filterItem : (List<FilterItem>)filterItems){
                                if(filterItem.getIsAllItem()) {
                                    // These lookups rely on every item of the list having a
                                    // button; the surrounding loop sets one for each item before
                                    // any click can happen.
                                    filterItem.getTransientButton().setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_sort_unselected,null));
                                    filterItem.setSelected(false);
                                }
                            }
                        }

                        // For example, with all selected plus A and B, tapping A clears all and
                        // selects A; tapping all afterwards clears A and B and selects all.
                        if(clickedItem.getIsAllItem()){
                            for(FilterItem filterItem : (List<FilterItem>)filterItems){
                                if(!filterItem.getIsAllItem()) {
                                    filterItem.getTransientButton().setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_sort_unselected,null));
                                    filterItem.setSelected(false);
                                }
                            }
                        }

                        ib.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_sort_selected,null));
                        clickedItem.setSelected(true);
                    }
                }
            });

            list.addView(convertView);
        }
    }

    private void fillFilter(List servicios, FilterSelected filter) {
        // Missing lists are created, so the rest of the method can assume both exist.
        if(filter._qualities==null) filter._qualities = new ArrayList<FilterItem>();
        if(filter._companies==null) filter._companies = new ArrayList<FilterItem>();

        // The tariff range is recomputed from the services on every fill, starting from extreme
        // values; with no services it stays at Integer.MAX_VALUE to 0.
        _filter._priceMinValue = Integer.MAX_VALUE;
        _filter._priceMaxValue = 0;

        // A selected "all" entry is added only when a list is empty, so a filter that already has
        // items keeps its earlier choices.
        if(filter._qualities.size()==0){
            FilterItem item = new FilterItem();
            item.setIsAllItem(true);
            item.setSelected(true);
            item.setId("Todas");
            item.setText(_baseActivity.getString(R.string.ticket_filter_all));
            filter._qualities.add(item);
        }

        if(filter._companies.size()==0){
            FilterItem item = new FilterItem();
            item.setSelected(true);
            item.setIsAllItem(true);
            item.setId("Todas");
            item.setText(_baseActivity.getString(R.string.ticket_filter_all));
            filter._companies.add(item);
        }

        // New choices are added only for ids not yet present, so each quality and each transport
        // code appears once, however many services share it. A company row shows the transport
        // description while its id is the code.
        for(Servicio s: (List<Servicio>)servicios){
            if(!foundInList(filter._qualities,s.getCalidad())){
                FilterItem item = new FilterItem();
                item.setSelected(false);
                item.setId(s.getCalidad());
                item.setText(s.getCalidad());
                filter._qualities.add(item);
            }

            if(!foundInList(filter._companies,s.getCodigoTransporte())){
                FilterItem item = new FilterItem();
                item.setSelected(false);
                item.setId(s.getCodigoTransporte());
                item.setText(s.getDescripcionTransporte());
                filter._companies.add(item);
            }

            if(_filter._priceMinValue>s.getTarifa()){
                _filter._priceMinValue = (int)s.getTarifa();
            }

            if(_filter._priceMaxValue<s.getTarifa()){
                _filter._priceMaxValue = (int)s.getTarifa();
            }
        }

        // Zero counts as no price chosen yet, so the selection widens to the full computed range;
        // a chosen bound of exactly 0 is reset the same way.
        if(_filter._selectedMinPrice==0) _filter._selectedMinPrice = _filter._priceMinValue;
        if(_filter._selectedMaxPrice==0) _filter._selectedMaxPrice = _filter._priceMaxValue;
    }

    /**
     * Matches by item id with equals. A null val matches an item with a null id.
     */
    private boolean foundInList(List items, String val) {
        for(FilterItem item: (List<FilterItem>)items){
            if(Objects.equals(item.getId(), val)) return true;
        }
        return false;
    }

    /**
     * Implemented by the caller; filterApply is invoked only from the Apply button, with _filter.
     */
    public interface FilterDialogListener {
        void filterApply(FilterSelected filter);
    }
}
