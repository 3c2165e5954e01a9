/*
 * Lets the user pick a stop as origin or destination. A short list of up to six stops, frequent
 * ones first, shows until the user types; then a second list, filtered from all stops, takes its
 * place. Text changes are debounced through a main-thread Handler, and _filterRunnable swaps which
 * list is visible and reuses or rebuilds the adapter. A tap on either list goes through
 * selectPlace, which reports the stop to the callback and dismisses. newInstance stores the stop
 * list, the mode and the skipped stop in static fields, so every instance shares them and the last
 * call wins.
 */
package com.melsatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.adapters.PlaceListAdapter;
import com.melsatro.entities.Parada;
import com.melsatro.entities.ParadaFrecuente;
import com.melsatro.model.BusinessModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ParadasDialog extends BaseDialogFragment {
    public interface ParadasDialogCallback {
        void setOrigin(Parada origin);
        void setDestination(Parada destination);
    }

    private static List _allPlaces;
    /**
     * 1 means origin; any other value means destination, in both the title chosen in onCreateView
     * and the callback chosen in selectPlace.
     */
    private static int _originOrDestination;

    /**
     * The short list built in onCreateView: matched frequent stops first, then other stops in
     * _allPlaces order, six at most.
     */
    private List _displayPlaces;

    private static Parada _frequentToSkip;

    private ParadasDialogCallback _handler;
    private Dialog _dialog;
    private ListView _frecuentPlacesList;
    private ListView _filterPlacesList;
    private TextView _frecuentCitiesLbl;
    private EditText _filterTxt;
    PlaceListAdapter placeAdapter;
    private Timer _timer = new Timer();
    private Handler _mainHandler;
    private Runnable _filterRunnable = new Runnable() {
        @Override
        public void run() {
            String newFilter =  _filterTxt.getText().toString();
            if (newFilter.length() > 0 && _filterPlacesList.getVisibility() == View.GONE) {  // hide frequent, show filtered
                _filterPlacesList.setVisibility(View.VISIBLE);
                _frecuentPlacesList.setVisibility(View.GONE);
                _frecuentCitiesLbl.setVisibility(View.GONE);
            } else if (newFilter.length() == 0 && _frecuentPlacesList.getVisibility() == View.GONE) { // show frequent, hide filtered
                _filterPlacesList.setVisibility(View.GONE);
                _frecuentPlacesList.setVisibility(View.VISIBLE);
                _frecuentCitiesLbl.setVisibility(View.VISIBLE);
            }

            // A text that extends the last one reuses the current adapter with the new filter. Any
            // other text, such as one shortened by a deletion, gets a fresh adapter over all
            // stops. Example: 'mo' then 'mon' refilters; 'mon' then 'mo' rebuilds.
            if (_lastSearch == null || !newFilter.startsWith(_lastSearch)) {
                    placeAdapter = new PlaceListAdapter(_dialog.getOwnerActivity(), _allPlaces);
                placeAdapter.getFilter().filter(newFilter);
                _filterPlacesList.setAdapter(placeAdapter);
            } else {
                placeAdapter.getFilter().filter(newFilter);
            }
            // Recorded after filtering so the next run can compare against it; it is null before
            // the first run, which therefore builds a new adapter.
            _lastSearch = newFilter;
        }
    };

    private String _lastSearch;

    /**
     * handler is kept on the instance and the other arguments go to static fields. When
     * frequentToSkip is not null, its code is passed to the frequent-stop query and the stop is
     * skipped while the list is filled up.
     */
    public static ParadasDialog newInstance(int originOrDestination, List allPlaces, ParadasDialogCallback handler, Parada frequentToSkip) {
        ParadasDialog dialog = new ParadasDialog();
        dialog._handler = handler;
        _originOrDestination = originOrDestination;
        _allPlaces = allPlaces;
        _frequentToSkip = frequentToSkip;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system lost the handler given to newInstance; the fragment
        // that showed it, when set as target, takes the choice instead.
        if (_handler == null) {
            _handler = (ParadasDialogCallback) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_search_place, container, false);
        _dialog = getDialog();

        _dialog.getWindow().setBackgroundDrawableResource(R.color.appBarBackground);
        _dialog.setTitle(getString(_originOrDestination == 1 ? R.string.search_place_title_origin : R.string.search_place_title_destination));

        _frecuentPlacesList = rootView.findViewById(R.id.search_place_frequent_cities_list);
        _filterPlacesList = rootView.findViewById(R.id.search_place_filter_cities_list);
        _filterTxt = rootView.findViewById(R.id.search_place_select_city_txt);
        _frecuentCitiesLbl = rootView.findViewById(R.id.search_place_frequent_cities_lbl);

        _displayPlaces = new ArrayList<Parada>();
        int quantity = 6;
        // Each frequent stop is matched to the Parada in _allPlaces with the same code. Frequents
        // with no match add nothing, and the loop stops once six stops are taken.
        List<ParadaFrecuente> frequents = BusinessModel.getParadasFrecuentes(getContext(), _frequentToSkip == null ? null : _frequentToSkip.getCodigo());
        if (frequents != null && frequents.size() > 0) {
            // copy Paradas based on Paradas Frecuentes
            for (int i = 0; frequents.size() > i && _displayPlaces.size() < quantity; i++) {
                for (int j = 0; j < _allPlaces.size(); j++) {
                    if (frequents.get(i).getCodigo().equals(((Parada)_allPlaces.get(j)).getCodigo())) {
                        _displayPlaces.add((Parada) _allPlaces.get(j));
                        break;
                    }
                }
            }
        }

        // complete _displayPlaces with all places
        quantity -= _displayPlaces.size();
        // With 2 frequents matched, quantity becomes 4, and the next four stops in _allPlaces
        // order that are neither the skipped stop nor already shown are added. The label lets the
        // inner duplicate check jump to the next stop.
        nextPlace:
        for (int i = 0; quantity > 0 &&  i < _allPlaces.size(); i++) {
            // skip the stop to exclude
            if (_frequentToSkip != null && ((Parada)_allPlaces.get(i)).getCodigo().equals(_frequentToSkip.getCodigo())) {
                continue;
            }

            // skip places already shown
            for (Parada p : (List<Parada>) _displayPlaces) {
                if (p.getCodigo().equals(((Parada)_allPlaces.get(i)).getCodigo())) {
                    continue nextPlace;
                }
            }

            _displayPlaces.add((Parada) _allPlaces.get(i));
            quantity--;
        }

        PlaceListAdapter frequentAdapter = new PlaceListAdapter(getActivity(), _displayPlaces);
        _frecuentPlacesList.setAdapter(frequentAdapter);
        _frecuentPlacesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Parada item = (Parada)parent.getItemAtPosition(position);
                selectPlace(item);
            }
        });

        _filterPlacesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Parada item = (Parada)parent.getItemAtPosition(position);
                selectPlace(item);
            }
        });
        // The filtered list starts on an unfiltered adapter over all stops, so it has rows before
        // the first filter run; _lastSearch is still null, so that run builds its own adapter.
        placeAdapter = new PlaceListAdapter(getActivity(), _allPlaces);
        _filterPlacesList.setAdapter(placeAdapter);

        // The Handler is bound to the main looper, so the debounced runnable touches views on the
        // UI thread.
        _mainHandler = new Handler(getActivity().getBaseContext().getMainLooper());

        _filterTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // filtering runs 500 ms after the last change
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending run before posting a new one, so only the
                // last of a burst of keystrokes reaches the filter.
                _mainHandler.removeCallbacks(_filterRunnable);
                _mainHandler.postDelayed(_filterRunnable, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;

    }

    /**
     * Cancels and drops the timer so onDestroy finds it null, then reports the stop and dismisses
     * the dialog.
     */
    private void selectPlace(Parada p) {
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }

        // Needs a non-null _handler, taken either from newInstance or from the target fragment set
        // in onCreate.
        if (_originOrDestination == 1) {
            _handler.setOrigin(p);
        } else {
            _handler.setDestination(p);
        }
        _dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // A dialog closed without a choice stops its timer's thread here.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        super.onDestroy();
    }

}
