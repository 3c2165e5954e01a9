/*
 * Shows the seat map for one leg of a bus trip in a purchase flow, lets the user pick as many
 * seats as tickets bought, and locks them on the server before moving on. onCreateView wires the
 * buttons and calls makeSearch. Its success handler filters the returned qualities, picks a
 * starting floor, draws the seat grid with makeBus and builds the price legend with loadQualities.
 * Seat taps go through onClick, which edits the shared _selected list and each item's free flag
 * and then calls updateButton. The flow model's current step (3 for the outbound leg, 5 for the
 * return) decides which service, qualities and saved seats are read.
 */
package com.melsatro.view.fragments;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.melsatro.R;
import com.melsatro.entities.BloqueoDatos;
import com.melsatro.entities.PlanoItem;
import com.melsatro.entities.PlanoItemCalidad;
import com.melsatro.http.responses.PlanoResponse;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.SeatStyleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every seat button that makeBus creates. Each button's tag holds
 * its PlanoItem.
 */
public class SeatSelectionFragment extends BaseFragment<BuyFlow> implements View.OnClickListener {

    ImageView _busFrontImg;

    LinearLayout _busContainer;
    Button _continueButton;

    LinearLayout _floorToggleContainer;
    Button _toggleFloorDown, _toggleFloorUp;
    /**
     * True shows the items with piso 1 and false shows piso 2, both in makeBus and in obtenerItem.
     * It is set by toggleClick, which both floor buttons and selectDefaultFloor call.
     */
    private boolean _floorUpSelected;
    /**
     * PlanoItem list from the plan response. onClick flips each item's free flag locally, and the
     * flags stay that way until makeSearch loads the plan again.
     */
    private List _items;
    /**
     * Only the qualities whose codigoBase appears in the current service's quality list
     * (isValidQuality) are kept here.
     */
    private List _qualities;
    private LayoutInflater _inflater;
    /**
     * Holds seat codes as returned by PlanoItem.getItem. makeBus replaces it with the model's
     * saved seats for the current step when the model has them.
     */
    private ArrayList _selected; // ArrayList<String>  seats
    private LinearLayout _referenceGridContainer;
    /**
     * True while the legend is at full height. collapseExpandReferences flips it after each
     * change.
     */
    private boolean _arePricesExpanded = true;
    /**
     * Height of the collapsed legend in dp. It is turned into pixels with the display density, so
     * a density of 2 gives 284 px.
     */
    private int _defaultDPReferenceHeightDP=142;
    /**
     * The legend can collapse only when there are more qualities than this. With 4, five qualities
     * (three rows) collapse and four do not.
     */
    private int _minQualityItemsVisible = 4;
    /**
     * Code of the quality picked in the legend, used by makeBus as a seat filter. It is null when
     * there is no filter, and tapping the picked entry again sets it back to null.
     */
    private String _selectedQuality = null;
    /**
     * makeBus sets this when it draws at least one free seat on the shown floor as selectable.
     * qualityClicked reads it to decide whether to switch floors.
     */
    private boolean _isAnySeatAvailableInActiveFloor = false;
    private Button _btnTogglePrices;
    private RelativeLayout _btnTogglePricesContainer;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreateView, so a recreated fragment keeps the picked
        // seats and the legend filter.
        outState.putStringArrayList("selected", _selected);
        outState.putString("selectedQuality", _selectedQuality);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inflater is kept for getQualityLayout. The one passed in is used only for the root
        // layout.
        _inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_seat_selection, container, false);

        // On restore, each field is set only if its key is present, so _selected can stay null.
        // updateButton and makeBus both replace a null list with an empty one.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selected"))
                _selected = savedInstanceState.getStringArrayList("selected");
            if (savedInstanceState.containsKey("selectedQuality"))
                _selectedQuality = savedInstanceState.getString("selectedQuality");
        } else {
            _selected = new ArrayList<String>();
        }

        _continueButton = v.findViewById(R.id.seat_selection_continue);
        _busContainer = v.findViewById(R.id.seat_selection_bus_container);
        _toggleFloorDown = v.findViewById(R.id.fragment_seat_selection_floor_down);
        _toggleFloorUp = v.findViewById(R.id.fragment_seat_selection_floor_up);
        _floorToggleContainer = v.findViewById(R.id.seat_selection_floor_toggle);
        _busFrontImg = v.findViewById(R.id.seat_selection_bus_front);
        _referenceGridContainer = v.findViewById(R.id.seat_selection_price_container);
        _btnTogglePrices = v.findViewById(R.id.seat_selection_toggle_button);
        _btnTogglePricesContainer = v.findViewById(R.id.seat_selection_toggle_button_container);

        // The CHANGING transition animates the legend's height change when
        // collapseExpandReferences resizes it inside this container.
        LayoutTransition lt = new LayoutTransition();
        lt.enableTransitionType(LayoutTransition.CHANGING);
        RelativeLayout scrollContainer = v.findViewById(R.id.seat_selection_scroll_container);
        scrollContainer.setLayoutTransition(lt);

        _btnTogglePrices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseExpandReferences();
            }
        });

        _continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectedSeats();
            }
        });

        // Floor 1 is assumed until the plan loads. selectDefaultFloor may then switch to floor 2.
        _floorUpSelected = true;

        _toggleFloorDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleClick(false);
            }
        });
        _toggleFloorUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleClick(true);
            }
        });

        // Sets the button's enabled state and label from any restored selection before the plan
        // arrives.
        updateButton();
        initSearch();

        return v;
    }

    private void initSearch() {

        makeSearch();

    }

    private void makeSearch() {
        // Both callbacks hide the progress again. The null-response branch and onError also leave
        // the screen through goBack.
        _flow.showProgress(true);
        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getPlano(_flow.getModel(), new ModelServiceResponse<PlanoResponse>() {
            @Override
            public void onSuccess(PlanoResponse response) {
                if (response != null) {
                    _items = response.get_items();
                    _qualities = new ArrayList<>();
                    // Drops the qualities that the chosen service does not offer, so the legend
                    // lists only those the service sells.
                    for (PlanoItemCalidad quality : (List<PlanoItemCalidad>) response.get_qualities()) {
                        if (isValidQuality(quality.get_codigoBase())) {
                            _qualities.add(quality);
                        }
                    }

                    // The floor must be chosen before drawing, because makeBus draws only the
                    // floor in _floorUpSelected. selectDefaultFloor already redraws through
                    // toggleClick, so the bus is built twice on load.
                    selectDefaultFloor();

                    makeBus();
                    // Builds the legend after the bus, and restores the check mark of a saved
                    // _selectedQuality.
                    loadQualities();
                } else {
                    _flow.goBack();
                }
                _flow.showProgress(false);
            }

            @Override
            public void onError(String error) {
                _flow.showProgress(false);
                _flow.goBack();
            }
        });
    }

    /**
     * Builds one legend cell with a rounded swatch in the quality's background colour and the
     * price. Its half weight lets two cells share a row, and its tag keeps the quality for
     * qualityClicked.
     */
    private View getQualityLayout(final PlanoItemCalidad item) {
        LinearLayout qualityLayout = (LinearLayout) _inflater.inflate(R.layout.item_price_reference, null);

        ImageView colorView = qualityLayout.findViewById(R.id.item_price_reference_color_view);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(15);
        shape.setColor(item.get_bgColor());
        colorView.setBackground(shape);

        TextView priceView = qualityLayout.findViewById(R.id.item_price_reference_price);
        // Avoids printing the symbol twice. With symbol "$", tarifa "$ 1500" is shown as it is,
        // while "1500" becomes "$ 1500".
        if (item.getTarifa().startsWith(item.get_simboloMoneda())) {
            priceView.setText(String.format("%s", item.getTarifa()));
        } else {
            priceView.setText(String.format("%s %s", item.get_simboloMoneda(), item.getTarifa()));
        }

        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        weightParams.weight = 0.5f;
        qualityLayout.setLayoutParams(weightParams);

        qualityLayout.setTag(item);
        qualityLayout.setClickable(true);
        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityClicked(v);
            }
        });
        return qualityLayout;
    }

    /**
     * A non-clickable filler with the same half weight, so a lone last quality keeps half the
     * row's width instead of stretching.
     */
    private View getEmptyReferenceBlock() {
        LinearLayout emptyBlock =  new LinearLayout(this.getContext());
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        weightParams.weight = 0.5f;
        emptyBlock.setLayoutParams(weightParams);
        emptyBlock.setClickable(false);
        return emptyBlock;
    }

    /**
     * Clears every check mark, lets showReferenceSelected set or clear the filter, and redraws the
     * bus with the new filter.
     */
    private void qualityClicked(View v) {

        PlanoItemCalidad item = (PlanoItemCalidad) v.getTag();

        // Removing any selected colors
        for (int i = 0; i < _referenceGridContainer.getChildCount(); i++) {
            // Each child is a row wrapper. Filler cells have no swatch, so findViewById returns
            // null for them and they are skipped.
            if (_referenceGridContainer.getChildAt(i) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) _referenceGridContainer.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    View rowItem = row.getChildAt(j);
                    ImageView colorView = rowItem.findViewById(R.id.item_price_reference_color_view);
                    if (colorView != null) {
                        colorView.setImageResource(android.R.color.transparent);
                    }
                }
            }
        }

        // setup is false here, so tapping the quality that is already picked clears the filter.
        // Its check mark stays cleared by the loop above.
        showReferenceSelected(v, false);
        makeBus();
        // If the new filter leaves no free seat on the shown floor, the view switches to the other
        // floor, when the bus has one (the floor toggle shows).
        if (!_isAnySeatAvailableInActiveFloor && _floorToggleContainer.getVisibility() != View.GONE) {
            toggleClick(!_floorUpSelected);
        }
    }

    /**
     * With setup true, as called from loadQualities, it always marks the cell and stores the code.
     * With setup false it toggles between that quality and no filter.
     */
    private void showReferenceSelected(View v, boolean setup) {

        ImageView colorView = v.findViewById(R.id.item_price_reference_color_view);
        PlanoItemCalidad tag = (PlanoItemCalidad)v.getTag();

        if (_selectedQuality != null && _selectedQuality.equals(tag.getCodigo()) && !setup) {
            _selectedQuality = null;
        } else {
            colorView.setImageResource(R.drawable.check_white);
            _selectedQuality = tag.getCodigo();
        }

    }

    /**
     * Lays the qualities out two per row, restores the selected mark, and decides whether the
     * legend starts collapsed.
     */
    private void loadQualities() {

        if (_qualities.size() > 0) {
            // The label is looked up in the activity's views. Step 3 uses the outbound service's
            // description and any other step uses the return one.
            TextView quality = getActivity().findViewById(R.id.item_price_reference_quality);
            quality.setText(_flow.getModel().get_currentStep() == 3 ? _flow.getModel().getSelectedArrive().getSeatQualityDescription() : _flow.getModel().getSelectedReturn().getSeatQualityDescription());
        }

        boolean selected = false;
        // A reload (after a failed lock) draws the rows again from scratch.
        _referenceGridContainer.removeAllViews();
        // i steps by two. Five qualities give the rows (0,1), (2,3) and (4, filler).
        for (int i = 0; i < _qualities.size(); i += 2) {

            LinearLayout wrapper=new LinearLayout(this.getContext());
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            wrapper.setLayoutParams(params);

            wrapper.addView(getQualityLayout((PlanoItemCalidad) _qualities.get(i)));
            wrapper.setTag(_qualities.get(i));

            if (i + 1 < _qualities.size()) {
                wrapper.addView(getQualityLayout((PlanoItemCalidad) _qualities.get(i + 1)));
                wrapper.setTag(_qualities.get(i + 1));
            } else {
                // Here i is even and i+1 equals the size, so an odd count always gets a filler
                // after its last cell.
                if (i + 1 == _qualities.size() && ( i + 1 ) % 2== 1) {
                    wrapper.addView(getEmptyReferenceBlock());
                }
            }

            _referenceGridContainer.addView(wrapper);

            // selected records that the restored filter is in the legend. The collapse step below
            // then leaves the legend expanded, so the marked entry stays visible.
            if (_selectedQuality != null && _selectedQuality.equals(((PlanoItemCalidad) _qualities.get(i)).getCodigo())) {
                selected = true;
                showReferenceSelected(wrapper.getChildAt(0), true);
            }
            if (i + 1 < _qualities.size() && _selectedQuality != null && _selectedQuality.equals(((PlanoItemCalidad) _qualities.get(i + 1)).getCodigo())) {
                selected = true;
                showReferenceSelected(wrapper.getChildAt(1), true);
            }
        }

        _referenceGridContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // only unregisters itself after the first layout pass
                        _referenceGridContainer.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    }
                });

        _referenceGridContainer.setVisibility(View.VISIBLE);
        _btnTogglePricesContainer.setVisibility(View.VISIBLE);

        // Places the floor toggle below the legend with a 16 dp gap. The density turns 16 dp into
        // pixels, so a density of 3 gives 48 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _floorToggleContainer.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.seat_selection_price_references_container);
        params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        // The flag is reset to expanded first, so the collapseExpandReferences call below always
        // collapses the legend, even on a reload.
        _arePricesExpanded = true;

        // With 6 qualities and no restored filter, the legend collapses to 142 dp. With 4 or
        // fewer, the toggle button is hidden and the full legend stays.
        if (_qualities.size() > _minQualityItemsVisible) {

            if (!selected) {
                collapseExpandReferences();
            }

        } else {
            _btnTogglePrices.setVisibility(View.GONE);

        }

    }

    /**
     * Backgrounds and the front image change only when the floor actually changes, but the bus is
     * redrawn on every call.
     */
    private void toggleClick(boolean floorUp) {
        if (floorUp) {
            if (!_floorUpSelected) {
                _toggleFloorDown.setBackgroundResource(R.drawable.floor_toggle);
                _toggleFloorUp.setBackgroundResource(R.drawable.floor_toggle_active);
                _busFrontImg.setImageResource(R.drawable.bus_front_up);
                _floorUpSelected = true;
            }
        } else {
            if (_floorUpSelected) {
                _toggleFloorUp.setBackgroundResource(R.drawable.floor_toggle);
                _toggleFloorDown.setBackgroundResource(R.drawable.floor_toggle_active);
                _busFrontImg.setImageResource(R.drawable.bus_front);
                _floorUpSelected = false;
            }
        }
        makeBus();

    }

    /**
     * Returns the stored code that equals the item's code, or null. Callers use it both to test
     * whether a seat is selected and to get the entry to remove.
     */
    String getSelectedItem(PlanoItem item) {
        if (_selected == null) {
            return null;
        }
        for (String s : (ArrayList<String>) _selected) {
            if (s.equals(item.getItem())) {
                return s;
            }
        }
        return null;
    }

    /**
     * The button is enabled only when the selected count equals the ticket quantity. Picking 1 of
     * 2 tickets shows "1/2 Seleccionados".
     */
    private void updateButton() {
        if (_selected == null) {
            _selected = new ArrayList<String>();
        }
        _continueButton.setEnabled(_selected.size() == _flow.getModel().get_ticketQuantity());
        if (_continueButton.isEnabled()) {
            // When the legend is hidden, the label shows no price total.
            if (_referenceGridContainer.getVisibility() == View.GONE) {
                _continueButton.setText("continuar");
            } else {

                // Each tarifa is a decimal string, and a currency symbol in front of it is dropped
                // first (as getQualityLayout allows). Two seats at "1500.5" and "1200.25" give
                // "continuar ($ 2700.75)". The symbol comes from the last matched seat, and "$" is
                // used if none match.
                float total = 0;
                String currencySymbol = "$";
                for (int j = 0; j < _selected.size(); j++) {
                    String selected = (String) _selected.get(j);
                    for (int i = 0; i < _items.size(); i++) {
                        PlanoItem item = (PlanoItem) _items.get(i);
                        if (item.getItem().equals(selected)) {
                            total += Float.parseFloat(item.getCalidad().getTarifa().replace(item.getCalidad().get_simboloMoneda(), "").trim());
                            currencySymbol = item.getCalidad().get_simboloMoneda();
                            break;
                        }
                    }
                }

                _continueButton.setText("continuar (" + currencySymbol + " " + String.format("%.02f", total) + ")");

            }
        } else {
            _continueButton.setText(String.format("%s/%s Seleccionados", _selected.size(), (_flow.getModel().get_ticketQuantity())));
        }
    }

    /**
     * Linear search that returns the first item at that floor, row and column, or null for an
     * empty position. makeBus calls it for every cell, so a redraw costs rows times columns times
     * items.
     */
    private PlanoItem obtenerItem(int piso, int fila, int columna) {
        for (PlanoItem item : (List<PlanoItem>) _items) {
            if (item.getPiso() == piso
                    && item.getFila() == fila
                    && item.getColumna() == columna) {
                return item;
            }
        }
        return null;
    }

    /**
     * Step 3 reads the outbound service and step 5 the return. Any other step gives null, and then
     * makeBus skips its no-filter branch.
     */
    private String getQuality() {

        return _flow.getModel().get_currentStep() == 3 ? _flow.getModel().getSelectedArrive().getSeatQuality() : (_flow.getModel().get_currentStep() == 5 ? _flow.getModel().getSelectedReturn().getSeatQuality() : null);

    }

    /**
     * Uses the same step rule as getQuality. isValidQuality walks the list this returns.
     */
    private ArrayList getQualities() {

        return _flow.getModel().get_currentStep() == 3 ? _flow.getModel().getSelectedArrive().getServiceQualities() : (_flow.getModel().get_currentStep() == 5 ? _flow.getModel().getSelectedReturn().getServiceQualities() : null);

    }

    /**
     * Counts free seats per floor whose quality code, cut at the first "_" (so "ABC_1" gives
     * "ABC"), equals the service's seat quality.
     */
    private void selectDefaultFloor() {

        String qualityOfSelected = getQuality();

        int floorOne = 0;
        int floorTwo = 0;

        for (PlanoItem item : (List<PlanoItem>) _items) {
            String availQuality = null;
            if (!TextUtils.isEmpty(item.getCodigoCalidad()))
                availQuality = item.getCodigoCalidad().split("_")[0];

            if (availQuality != null && availQuality.equals(qualityOfSelected)) {
                if (item.isLibre()) {
                    switch (item.getPiso()) {
                        case 1:
                            ++floorOne;
                            break;
                        case 2:
                            ++floorTwo;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Floor 1 wins ties, including when neither floor has a match. Counts of 3 and 3 show
        // floor 1, while 2 and 5 show floor 2.
        toggleClick((floorOne >= floorTwo) == true ? true : false);

    }

    /**
     * Rebuilds the whole grid for the shown floor from _items. It also refreshes _selected from
     * the model and recomputes _isAnySeatAvailableInActiveFloor.
     */
    private void makeBus() {
        // Seats already saved in the model for this step take the place of the current selection,
        // so coming back to the step shows them again.
        if ((_flow.getModel().get_currentStep() == 3) && _flow.getModel().get_seatsGoing() != null) {
            _selected = new ArrayList<>(_flow.getModel().get_seatsGoing().getSeats());
        } else if ((_flow.getModel().get_currentStep() == 5) && _flow.getModel().get_seatsReturn() != null) {
            _selected = new ArrayList<>(_flow.getModel().get_seatsReturn().getSeats());
        } else if (_selected == null) {
            _selected = new ArrayList<String>();
        }

        String qualityOfSelected = getQuality();
        _isAnySeatAvailableInActiveFloor = false;
        boolean toggle = false;
        int maxFila = 0;
        int maxColumna = 0;

        // All items are scanned. A single piso 2 item means there are two floors, while rows and
        // columns are measured only on the shown floor.
        for (PlanoItem item : (List<PlanoItem>) _items) {
            if (item.getPiso() == 2 && !toggle) {
                toggle = true;
            }
            if (_floorUpSelected && item.getPiso() == 1 || !_floorUpSelected && item.getPiso() == 2) {
                if (item.getFila() > maxFila) {
                    maxFila = item.getFila();
                }
                if (item.getColumna() > maxColumna) {
                    maxColumna = item.getColumna();
                }
            }
        }

        // The toggle is only ever hidden here. A bus with no piso 2 items never shows it.
        if (!toggle) {
            _floorToggleContainer.setVisibility(View.GONE);
        }

        // Requires at least one item on the shown floor (qualityClicked only switches to a floor
        // that exists). With maxColumna 0, the integer division width / maxColumna below throws
        // ArithmeticException.
        float weight = 1 / ((float) maxColumna);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        // Divides the screen width by the column count. A width of 1080 px with 4 columns gives
        // 270.
        int seatWidth = Math.round(width / maxColumna);

        List<LinearLayout> bus = new ArrayList<>();
        // One row is made for each row number up to maxFila. Rows that end up with no item are
        // dropped after the loop.
        for (int i = 0; i < maxFila; i++) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ViewGroup.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(params);
            row.setOrientation(LinearLayout.HORIZONTAL);

            row.setPadding(5, 5, 5, 5);
            bus.add(row);
        }
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 1; i <= maxFila; i++) {
            boolean isEmpty = true;

            // Columns run from maxColumna down to 1, so the highest column number is drawn
            // leftmost.
            for (int j = maxColumna; j >= 1; j--) {
                Button b = new Button(getActivity());

                // Zero width plus a weight of 1/maxColumna shares the row equally. With 4 columns,
                // each button takes 0.25 of the row.
                TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, weight);
                params.gravity = Gravity.BOTTOM;
                params.setMargins(4, 2, 4, 2);

                b.setLayoutParams(params);
                // Each button starts disabled with a transparent background. The SeatStyleHandler
                // call chosen below sets its final look.
                b.setEnabled(false);

                Drawable d = ResourcesCompat.getDrawable(getResources(), android.R.color.transparent, null);
                b.setBackground(d);
                // The tag may be null for an empty position. Those buttons are made invisible
                // below.
                b.setOnClickListener(this);

                PlanoItem item = obtenerItem((_floorUpSelected == true) ? 1 : 2, i, j);
                b.setTag(item);

                if (item != null) {

                    String itemCode = item.getItem();
                    isEmpty = false;

                    // A seat that is already selected is drawn as selected, whatever its code or
                    // the current filter.
                    if (getSelectedItem(item) != null) {
                        SeatStyleHandler.setSeatSelected(getContext(), b, item);
                    } else {
                        // Items with these six codes are always drawn unavailable.
                        if (itemCode.equals("ES")) {
                            SeatStyleHandler.setSeatUnavailable(b, item);
                        } else if (itemCode.equals("TV")) {
                            SeatStyleHandler.setSeatUnavailable(b, item);
                        } else if (itemCode.equals("WC")) {
                            SeatStyleHandler.setSeatUnavailable(b, item);
                        } else if (itemCode.equals("PU")) {
                            SeatStyleHandler.setSeatUnavailable(b, item);
                        } else if (itemCode.equals("BA")) {
                            SeatStyleHandler.setSeatUnavailable(b, item);
                        } else if (itemCode.equals("BR")) {
                            SeatStyleHandler.setSeatUnavailable(b, item);
                        } else if (item.getCalidad() != null && _selectedQuality != null) {
                            if (item.getCalidad().getCodigo().equals(_selectedQuality)) {
                                if (item.isLibre()) {
                                    SeatStyleHandler.setSeatEmpty(b, item);
                                    _isAnySeatAvailableInActiveFloor = true;
                                } else {
                                    SeatStyleHandler.setSeatUnavailable(b, item);
                                }
                            } else {
                                SeatStyleHandler.setSeatUnavailable(b, item);
                            }
                        } else if (item.getCalidad() != null && qualityOfSelected != null) {

                            if (isValidQuality(item.getCalidad().get_codigoBase())) {
                                if (item.isLibre()) {
                                    SeatStyleHandler.setSeatEmpty(b, item);
                                    _isAnySeatAvailableInActiveFloor = true;
                                } else {
                                    SeatStyleHandler.setSeatUnavailable(b, item);
                                }
                            } else {
                                SeatStyleHandler.setSeatUnavailable(b, item);
                            }
                        } else {
                            // Items with no quality code are hidden but keep their space
                            // (INVISIBLE, not GONE), so the columns stay aligned.
                            if (!com.melsatro.utils.TextUtils.isNullOrEmpty(item.getCodigoCalidad())) {
                                SeatStyleHandler.setSeatUnavailable(b, item);
                            } else {
                                b.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    b.setVisibility(View.INVISIBLE);
                }

                bus.get(i - 1).addView(b);
            }

            // A row with no item at all is recorded for removal. Removing from the end keeps the
            // earlier indices valid, so [0,2] removes 2 and then 0.
            if (isEmpty)
                indices.add(i - 1);
        }

        for (int i = indices.size() - 1; i >= 0; i--)
            bus.remove((int) indices.get(i));

        _busContainer.removeAllViews();

        for (LinearLayout row : bus) {
            if (row.getChildCount() > 0)
                _busContainer.addView(row);
        }
    }

    /**
     * Switches the legend between the fixed collapsed height and wrap content, and turns the arrow
     * to 90 when collapsed and 270 when expanded.
     */
    private void collapseExpandReferences() {

        ViewGroup.LayoutParams params = _referenceGridContainer.getLayoutParams();

        if (_arePricesExpanded) {
            _btnTogglePrices.setRotation(90);

            params.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _defaultDPReferenceHeightDP, getResources().getDisplayMetrics()));

        } else {
            _btnTogglePrices.setRotation(270);

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        _referenceGridContainer.setLayoutParams(params);

        _arePricesExpanded = !_arePricesExpanded;

    }

    private void onSelectedSeats() {
        // The step picks the service whose id is sent with the seat lock.
        String serviceId = String.valueOf((_flow.getModel().get_currentStep() == 3) ? _flow.getModel().getSelectedArrive().getId() : _flow.getModel().getSelectedReturn().getId());

        logSeatSelectionAnalytics();

        // Seats are locked on the server for a one-way outbound trip or on the return leg. An
        // outbound leg with a return trip passes its seats on with no lock data.
        if (((_flow.getModel().get_currentStep() == 3) && _flow.getModel().getSelectedReturn() == null) || _flow.getModel().get_currentStep() == 5) {

            _flow.showProgress(true);

            BusinessModel.getInstance(_flow, getActivity().getBaseContext()).asientoBloquear(_flow.getModel(), serviceId, _selected, new ModelServiceResponse<BloqueoDatos>() {
                @Override
                public void onSuccess(BloqueoDatos response) {
                    _flow.showProgress(false);
                    _flow.goNext(_selected, response);
                }

                @Override
                public void onError(String error) {
                    _flow.showProgress(false);
                    _flow.showError(getResources().getString(R.string.seat_selection_error),
                            getResources().getString(R.string.seat_selection_error_title));

                    // En la vuelta se vuelve atras; en la ida se reintenta la busqueda
                    if (_flow.getModel().get_currentStep() == 5) {
                        _flow.goBack();
                    } else {
                        // On the outbound leg the plan is fetched again, which runs makeBus and
                        // loadQualities from scratch. That is why loadQualities clears its rows
                        // first.
                        makeSearch();
                    }
                }
            });
        } else {
            _flow.goNext(_selected, null);
        }
    }

    /**
     * Keys run from seat_number_1 to seat_number_n, so ["12","13"] logs seat_number_1=12 and
     * seat_number_2=13.
     */
    private void logSeatSelectionAnalytics() {
        Bundle seatSelectionParams = new Bundle();
        for (int i = 1; i <= _selected.size(); i++) {
            seatSelectionParams.putString(String.format("seat_number_%d", i), (String) _selected.get(i - 1));
        }

        // Step 3 logs the outbound event and any other step logs the return event.
        String eventName = (_flow.getModel().get_currentStep() == 3) ? getString(R.string.analytics_event_click_seats_go_button_continue) : getString(R.string.analytics_event_click_seats_back_button_continue);
        AnalyticsLog.logEvent(eventName, seatSelectionParams);
    }

    /**
     * The item's free flag is inverted at the end, so a seat the user picked reads as not free,
     * and the next tap on it goes to the deselect branch.
     */
    @Override
    public void onClick(View view) {

        PlanoItem item = (PlanoItem) view.getTag();
        Button b = (Button) view;

        // When the quota is already full, another free seat is ignored if more than one ticket was
        // bought. With one ticket, the selection is replaced instead.
        if (item.isLibre() && _selected != null && _flow.getModel().get_ticketQuantity() <= _selected.size()) {
            // Si solo puede ser uno, entonces se remplaza el seleccionado
            if (_flow.getModel().get_ticketQuantity() > 1 || _selected.get(0).equals(item.getItem())) {
                return;
            }
        }

        // Single-ticket swap. The previous seat is removed from _selected, its button is restored
        // on the shown floor, and its item is marked free again.
        if (item.isLibre() && ((_flow.getModel().get_ticketQuantity()) == 1 && _selected.size() == 1)) {
            String previousSeat = (String) _selected.get(0);
            _selected.remove(previousSeat);
            boolean chairFound = false;
            for (int i = 0; i < _busContainer.getChildCount(); i++) {
                LinearLayout layout = (LinearLayout) _busContainer.getChildAt(i);
                for (int j = 0; j < layout.getChildCount(); j++) {
                    Button seatButton = (Button) layout.getChildAt(j);

                    if (seatButton == null) {
                        continue;
                    }

                    PlanoItem tag = (PlanoItem) seatButton.getTag();
                    if (tag != null && tag.getItem().equals(previousSeat)) {
                        // The restored look follows the legend filter: unavailable when a
                        // different quality is picked, otherwise free.
                        if (_selectedQuality != null && !_selectedQuality.equals(tag.getCodigoCalidad())) {
                            SeatStyleHandler.setSeatUnavailable(seatButton, tag);
                        } else {
                            SeatStyleHandler.setSeatEmpty(seatButton, tag);
                        }

                        tag.setLibre(true);
                        chairFound = true;
                        break;
                    }
                }
                if (chairFound) {
                    break;
                }
            }

            // Not found in the current floor selected, searching in the other floor to reset the model
            if (!chairFound) {
                for (PlanoItem curItem : (List<PlanoItem>) _items) {
                    if (curItem != null && curItem.getItem().equals(previousSeat)) {
                        curItem.setLibre(true);
                    }
                }
            }

        }

        // The notice is shown before the selection changes, whether the tap selects or deselects
        // the seat.
        if (item.showUnderageMessage()) {
            Toast toast = Toast.makeText(this.getContext(), R.string.seat_selection_underage_message, Toast.LENGTH_LONG);
            toast.show();
        }
        // A free item means the tap selects the seat. Otherwise the seat was picked before and is
        // released.
        if (item.isLibre()) {
            _selected.add(item.getItem());
            SeatStyleHandler.setSeatSelected(this.getContext(), b, item);
        } else {
            String selected = getSelectedItem(item);
            _selected.remove(selected);
            if (_selectedQuality != null && !(item.getCalidad().getCodigo().equals(_selectedQuality))) {
                SeatStyleHandler.setSeatUnavailable(b, item);
            } else {
                SeatStyleHandler.setSeatEmpty(b, item);
            }
        }

        // The label is refreshed from _selected, which already holds this tap's change.
        updateButton();

        // This inversion keeps the item's flag matching the selection: a picked seat reads as not
        // free until it is released again.
        item.setLibre(!item.isLibre());
    }

    /**
     * Linear search for codigoBase in the current step's service qualities.
     */
    private boolean isValidQuality(String codigoBase){

        ArrayList validQualities = getQualities();
        for ( int i = 0 ; i < validQualities.size() ; i++ ) {
            if ( ((String)validQualities.get(i)).equals(codigoBase)) {
                return true;
            }
        }

        return false;
    }

}
