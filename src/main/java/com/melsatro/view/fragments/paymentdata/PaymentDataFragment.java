/*
 * Collects one form per passenger for a ticket purchase, checks the forms on the device, then
 * sends them to the business model and reports per-passenger rejections. The manifest supplies the
 * option lists for every spinner. It is fetched once, or taken back from saved state, and
 * afterManifiesto then builds one PassengerDataHandler per Pasajero into _data. Each handler owns
 * one accordion section of the layout and copies its fields into its Pasajero through updateBatch.
 * This copy must run before isValid, before saving state and before the upload. Only one section
 * is open at a time, tracked by indexShown, and the back key asks for confirmation before seat
 * choices are dropped.
 */
package com.melsatro.view.fragments.paymentdata;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.melsatro.R;
import com.melsatro.dialogs.AlertDialogFragment;
import com.melsatro.dialogs.UnderageRequirementsDialog;
import com.melsatro.entities.BloqueoDatos;
import com.melsatro.entities.Manifiesto;
import com.melsatro.entities.ManifiestoDetalle;
import com.melsatro.entities.OptionButtonTag;
import com.melsatro.entities.Pasajero;
import com.melsatro.entities.ServiceSeats;
import com.melsatro.entities.ValidatedPasajero;
import com.melsatro.entities.enums.PasajeroStatus;
import com.melsatro.http.responses.PasajeroAgregarResponse;
import com.melsatro.http.responses.PasajeroServiceResponse;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.navigation.NavigationManager;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.UIUtils;
import com.melsatro.view.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PaymentDataFragment extends BaseFragment<BuyFlow> {
    private static String TAG = "PaymentData";

    private View _baseView;
    private Button _continue;

    /**
     * Raw list that holds only PassengerDataHandler instances, one per passenger in display order,
     * so element i is the form with index i + 1. Every reader casts it, and afterManifiesto
     * appends to it, so it must be emptied before a rebuild.
     */
    private List _data;
    private LayoutInflater _inflater;
    private boolean _internacional;

    /**
     * Option lists for the forms. Set on fetch or restore and nulled after a successful upload,
     * which makes the next view creation fetch again.
     */
    private Manifiesto _manifiesto;
    /**
     * 1-based index of the open form, saved in onSaveInstanceState so that a rebuilt screen
     * reopens the same section.
     */
    private int indexShown = 1;
    /**
     * Id of the tax type whose description is "cuit" in any letter case, or 0 when the manifest
     * has none. Each handler constructor recomputes it, and it decides whether the business-name
     * row is shown and required.
     */
    private int _cuitId = 0;

    /**
     * Arms the back-key confirmation: true shows the dialog, and false lets the next back action
     * pass through to the flow.
     */
    boolean isFirstBack = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so fields such as _manifiesto outlive
        // the view. The view and _data are still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;
        _baseView = inflater.inflate(R.layout.fragment_payment_data, container, false);

        TextView underageLink = _baseView.findViewById(R.id.payment_data_underage_link);
        // Adds the underline flag to the paint flags the link already has, so it looks like a link
        // without losing other flags.
        underageLink.setPaintFlags(underageLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        underageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requirements dialog is shown through a fresh transaction on each tap. A
                // CloneNotSupportedException from newInstance is only logged, and the analytics
                // event below is still sent.
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                try {
                    UnderageRequirementsDialog.newInstance().show(ft, "ur");
                }
                catch (CloneNotSupportedException e) {
                    AppLog.e(TAG, "Error modal Underage requirements", e);
                }

                AnalyticsLog.logEvent(getString(R.string.analytics_event_load_terms_and_conditions), null);
            }
        });

        _continue = _baseView.findViewById(R.id.payment_data_continue);
        _continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Everything about submitting, from flushing the fields to validation and upload,
               // happens in onPaymentDataLoaded.
               onPaymentDataLoaded();
            }
        });

        // Starts with no handlers for this new view, so the handlers of an earlier view are not
        // reused against stale widgets.
        _data = new ArrayList();

        // Fetches the manifest unless the saved state carries one, which onViewStateRestored
        // builds the forms from (a first start, or _manifiesto cleared after a successful submit,
        // fetches). When the fetch fails the screen cannot be built, so it steps back.
        if (savedInstanceState == null || savedInstanceState.getParcelable("manifiesto") == null) {
            _flow.showProgress(true);

            BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getManifiesto(_flow.getModel(), new ModelServiceResponse<Manifiesto>() {
                @Override
                public void onSuccess(Manifiesto manifiesto) {
                    _manifiesto = manifiesto;

                    // Passing null makes afterManifiesto take the passengers from the flow model,
                    // or create blank ones, and open the first form.
                    afterManifiesto(null);
                    _flow.showProgress(false);
                }

                @Override
                public void onError(String message) {
                    _flow.showProgress(false);
                    _flow.goBack();
                }
            });
        }

        return _baseView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Rebuilds the forms from the saved manifest and passengers and reopens the form that was
        // open. _data was reset in onCreateView, so the handlers are bound to the new view. With no
        // saved manifest, onCreateView's fetch builds them.
        if (savedInstanceState != null && savedInstanceState.getParcelable("manifiesto") != null) {
            _manifiesto = savedInstanceState.getParcelable("manifiesto");
            afterManifiesto(savedInstanceState.getParcelableArrayList("pasajeros"), savedInstanceState.getInt("indexShown"));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable("manifiesto", _manifiesto);

        // getPasajero runs updateBatch first, so the saved passengers hold what is typed now and
        // not what was last submitted.
        ArrayList<Pasajero> pasajeros = new ArrayList<>();

        if (_data != null) {
            for (PassengerDataHandler p: (List<PassengerDataHandler>) _data) {
                pasajeros.add(p.getPasajero());
            }

            // The list is saved only when _data exists, so a restore after a null _data reads a
            // null list back.
            outState.putParcelableArrayList("pasajeros", pasajeros);
        }

        // Saved even when no handlers exist, in which case it still holds the default 1.
        outState.putInt("indexShown", indexShown);
        super.onSaveInstanceState(outState);
    }

    /**
     * The first form is the one opened after a fresh load.
     */
    private void afterManifiesto(ArrayList<Pasajero> pasajeros) {
        afterManifiesto(pasajeros, 1);
    }

    /**
     * With pasajeros null, passengers come from the model. If the model has none yet, it gets one
     * blank Pasajero per ticket, so the form count always equals get_ticketQuantity on a first
     * load. show is the 1-based form to open.
     */
    private void afterManifiesto(ArrayList<Pasajero> pasajeros, int show) {
        if (pasajeros == null) {
            if(_flow.getModel().getPasajeros() == null) {
                _flow.getModel().setPasajeros(new ArrayList<>());
                for(int ticket=1; ticket <= _flow.getModel().get_ticketQuantity(); ticket++) {
                    _flow.getModel().getPasajeros().add(new Pasajero());
                    // The copy is a new list, but its elements are the model's own Pasajero
                    // objects, so what updateBatch writes into them is what agregarPasajeros later
                    // reads from the model.
                    pasajeros = new ArrayList<>(_flow.getModel().getPasajeros());
                }
            } else {
                // The model's list itself is used, so the handlers edit the passengers the model
                // already holds.
                pasajeros = _flow.getModel().getPasajeros();
            }
        }


        // A trip counts as international when either the outbound or the return service is. It
        // must be set before the handlers are built, because their constructors read it to show or
        // hide the extra fields.
        _internacional = (_flow.getModel().getSelectedArrive() != null && _flow.getModel().getSelectedArrive().isInternacional()) ||
                (_flow.getModel()
                        .getSelectedReturn() != null && _flow.getModel().getSelectedReturn()
                        .isInternacional());

        for (int i = 0; i < pasajeros.size(); i++) {
            // Handlers are numbered from 1, which matches layout ids such as payment_data_1 and
            // payment_data_1_container that the constructor looks up by name.
            _data.add(new PassengerDataHandler(i + 1, _baseView, pasajeros.get(i)));
        }

        // Each constructor leaves its section closed, so this opens only the requested one.
        showOrHide(show);
    }

    private View inflateDetailView() {
        // The item is inflated with no parent, and the constructor then adds it to the passenger's
        // container.
        return _inflater.inflate(R.layout.payment_data_item, null, false);
    }

    /**
     * Opens the form numbered index and closes every other one, because show() toggles and is
     * called only where the state must change. For example, with forms 1 to 3 and form 1 open,
     * tapping form 2 opens 2 and closes 1. Tapping the header of a form that is already open
     * changes nothing.
     */
    private void showOrHide(int index) {
        for (PassengerDataHandler pdh: (List<PassengerDataHandler>) _data) {
            if (pdh._index == index) {
                if (!pdh.shown) {
                    pdh.show();
                    indexShown = index;
                }
            } else {
                if (pdh.shown) {
                    pdh.show();
                    indexShown = index;
                }
            }
        }
    }

    /**
     * Stops at the first invalid form, so only that passenger's message appears and only that form
     * is marked and opened.
     */
    private boolean validPasajeros() {
        for (PassengerDataHandler pdh: (List<PassengerDataHandler>) _data) {
            if (!pdh.isValid()) {
                return false;
            }
        }

        return true;
    }

    private void onPaymentDataLoaded() {
        for (PassengerDataHandler pdh: (List<PassengerDataHandler>) _data) {
            // Copies each form into its Pasajero before validation, because isValid checks the
            // Pasajero and not the widgets.
            pdh.updateBatch();
        }

        if (validPasajeros()) {
            logPaymentDataAnalytics();
            _flow.showProgress(true);

            // The model is sent whole, and its passengers are the objects the handlers just
            // updated.
            BusinessModel.getInstance(_flow, getActivity().getBaseContext()).agregarPasajeros(_flow.getModel(), new PasajeroServiceResponse() {
                @Override
                public void onSuccess(PasajeroAgregarResponse response) {
                    String message = "", messageInvalids = "", messageBlocks = "";

                    // The response code picks the outcome. 0 moves forward, while 1, 4 and 9 carry
                    // a per-passenger status list. 97 is reported as duplicated passengers, and
                    // any other code only hides the progress indicator.
                    switch (Integer.valueOf(response.getCode())) {
                        case 0:
                            // Clearing the manifest makes a later return to this screen fetch a
                            // fresh one and not restore stale lists.
                            _manifiesto = null;
                            _flow.goNext(_flow.getModel().getPasajeros());
                            break;
                        case 9:
                        case 1:
                        case 4:
                            // Passengers come back split in two: BLOCKED ones go to one list and
                            // every other non-VALID status to the other. Each group gets its own
                            // message, and the invalid group's text comes first.
                            List<ValidatedPasajero> pInvalidos = new ArrayList<>();
                            List<ValidatedPasajero> pBloqueados = new ArrayList<>();
                            List<ValidatedPasajero> p = response.getPassengers();

                            for (ValidatedPasajero pas: p) {
                                if (pas.getPasajeroStatus() != PasajeroStatus.VALID) {
                                    if (pas.getPasajeroStatus() == PasajeroStatus.BLOCKED) {
                                        pBloqueados.add(pas);
                                    }
                                    else {
                                        pInvalidos.add(pas);
                                    }
                                }
                            }

                            if (pInvalidos.size() > 0) {
                                if (pInvalidos.size() == 1) {
                                    messageInvalids = getString(R.string.payment_data_passenger_error);
                                    // Passenger numbers are 1-based positions in the response
                                    // list, so the first entry of the response is passenger 1.
                                    messageInvalids = String.format(messageInvalids, p.indexOf(pInvalidos.get(0)) + 1);
                                    // showError marks the matching form and opens it. When several
                                    // passengers fail, only the one handled last stays open, while
                                    // all of them keep the error header.
                                    showError(pInvalidos.get(0));
                                }
                                else {
                                    // Builds a Spanish list of numbers, for example invalid
                                    // entries at response positions 0, 2 and 3 become "1, 3 y 4".
                                    // With exactly two, the middle loop runs zero times, which
                                    // gives "1 y 3".
                                    String passengerNo = String.valueOf(p.indexOf(pInvalidos.get(0)) + 1);
                                    showError(pInvalidos.get(0));

                                    for (int i = 1; i < pInvalidos.size() - 1; i++) {
                                        showError(pInvalidos.get(i));
                                        passengerNo += ", " + String.valueOf(p.indexOf(pInvalidos.get(i)) + 1);
                                    }

                                    showError(pInvalidos.get(pInvalidos.size() - 1));
                                    passengerNo += " y " + String.valueOf(p.indexOf(
                                            pInvalidos.get(pInvalidos.size() - 1)) + 1);

                                    messageInvalids = getString(R.string.payment_data_passengers_error);
                                    messageInvalids = String.format(messageInvalids, passengerNo);
                                }
                            }

                            if (pBloqueados.size() > 0) {
                                if (pBloqueados.size() == 1) {
                                    messageBlocks = getString(R.string.payment_data_passenger_blocked_error);
                                    messageBlocks = String.format(messageBlocks, p.indexOf(pBloqueados.get(0)) + 1);
                                    showError(pBloqueados.get(0));
                                }
                                else {
                                    String passengerNo = String.valueOf(p.indexOf(pBloqueados.get(0)) + 1);
                                    showError(pBloqueados.get(0));

                                    for (int i = 1; i < pBloqueados.size() - 1; i++) {
                                        showError(pBloqueados.get(i));
                                        passengerNo += ", " + String.valueOf(p.indexOf(pBloqueados.get(i)) + 1);
                                    }

                                    showError(pBloqueados.get(pBloqueados.size() - 1));
                                    passengerNo += " y " + String.valueOf(p.indexOf(
                                            pBloqueados.get(pBloqueados.size() - 1)) + 1);

                                    messageBlocks = getString(R.string.payment_data_passengers_blocked_error);
                                    messageBlocks = String.format(messageBlocks, passengerNo);
                                }
                            }

                            // Joins both texts with a space when there is an invalid-passenger
                            // text, and otherwise uses only the blocked text.
                            message = messageInvalids != "" ? messageInvalids + " " + messageBlocks : messageBlocks;
                            UIUtils.showError(PaymentDataFragment.this, null, message, true);
                            break;
                        case 97:
                            UIUtils.showError(PaymentDataFragment.this, null, getString(R.string.payment_data_passengers_duplicated_error), true);
                            break;
                    }

                    // Runs for every code, including 0 after goNext has been called.
                    _flow.showProgress(false);
                }

                @Override
                public void onError(Pasajero p) {
                    // The model reports one Pasajero on error, and the form whose DNI matches is
                    // marked and opened. A null passenger marks nothing.
                    showError(p);
                    _flow.showProgress(false);
                }
            });
        }
    }

    private void logPaymentDataAnalytics() {
        Bundle data = new Bundle();

        // Keys are numbered from 1 to line up with the on-screen form numbers, giving for example
        // pasajero_1_firstname and then pasajero_2_firstname.
        for (int i = 1; i <= _data.size(); i++) {
            PassengerDataHandler pdh = (PassengerDataHandler)_data.get(i - 1);

            data.putString(String.format("pasajero_%d_firstname", i), pdh._name.getText().toString());
            data.putString(String.format("pasajero_%d_lastname", i), pdh._lastName.getText().toString());
            data.putLong(String.format("pasajero_%d_doctype_id", i), pdh._dniType.getSelectedItemId());
            data.putString(String.format("pasajero_%d_doctype_desc", i), pdh._dniType.getSelectedItem().toString());
            data.putString(String.format("pasajero_%d_docnumber", i), pdh._dni.getText().toString());
            // Logs the value of the selected gender option, or -1 when neither option is selected,
            // the same rule updateBatch uses for the passenger.
            data.putInt(String.format("pasajero_%d_gender", i), ((OptionButtonTag)pdh._maleOption.getTag()).getSelected() ? ((OptionButtonTag)pdh._maleOption.getTag()).getValue() : ((OptionButtonTag)pdh._femaleOption.getTag()).getSelected() ? ((OptionButtonTag)pdh._femaleOption.getTag()).getValue() : -1);
        }

        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_passengers_data_continue), data);
    }

    /**
     * Finds a form by comparing DNI strings, so the first form whose passenger has the same number
     * is the one marked. A null DNI on the given passenger throws.
     */
    private void showError(Pasajero p) {
        if (p != null) {
            for (PassengerDataHandler pdh : (List<PassengerDataHandler>) _data) {
                if (p.getDni().equals(pdh._p.getDni())) {
                    pdh.showError();
                    break;
                }
            }
        }
    }

    @Override
    public NavigationManager.BackAction onBackAction() {

        // The first back press only asks. Seats are cleared and goBack is called only when the
        // user answers yes.
        if(isFirstBack) {

            AlertDialogFragment exitConfirmation = new AlertDialogFragment(null, getResources().getString(R.string.payment_data_back_warning), getResources().getString(R.string.action_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isFirstBack = false;

                            // Swaps in empty seat lists for the selected outbound service, and for
                            // the return service when there is one, so the seat screen starts with
                            // nothing chosen.
                            _flow.getModel().set_seatsGoing(new ServiceSeats(String.valueOf(_flow.getModel().getSelectedArrive().getId()), new ArrayList<>()));

                            if (_flow.getModel().getSelectedReturn() != null)
                                _flow.getModel().set_seatsReturn(new ServiceSeats(String.valueOf(_flow.getModel().getSelectedReturn().getId()), new ArrayList<>()));

                            // isFirstBack was set to false just above, so the back action this
                            // triggers returns Flow and arms the prompt again.
                            _flow.goBack();
                        }
                    }, getResources().getString(R.string.action_no), null, null
            );
            exitConfirmation.show(getFragmentManager(), "back_to_seats_confirmation");
            // Nothing keeps this screen in place while the dialog is open. Answering no leaves
            // isFirstBack true, so the next press asks again.
            return NavigationManager.BackAction.Nothing;
        }
        else {
            isFirstBack = true;
            return NavigationManager.BackAction.Flow;
        }
    }

    private ArrayList getMonths(String header) {
        // The twelve localized month names in calendar order.
        ArrayList<String> meses = new ArrayList<>(Arrays.asList(
                getString(R.string.month_january),
                getString(R.string.month_february),
                getString(R.string.month_march),
                getString(R.string.month_april),
                getString(R.string.month_may),
                getString(R.string.month_june),
                getString(R.string.month_july),
                getString(R.string.month_august),
                getString(R.string.month_september),
                getString(R.string.month_october),
                getString(R.string.month_november),
                getString(R.string.month_december)));

        // With a header at position 0, each month's position equals its number, January being 1.
        // updateBatch and setPasajeroData rely on this.
        if (header != null)
            meses.add(0, header);

        return meses;
    }

    /**
     * Binds one passenger's accordion section to one Pasajero. The constructor wires the widgets
     * and loads the Pasajero into them. updateBatch copies the widgets back into the Pasajero,
     * isValid checks it, and show toggles the section open or closed.
     */
    private class PassengerDataHandler {
        final int OPTION_SELECTED = 1;
        final int OPTION_VALUE = 2;

        /**
         * 1-based form number. It picks this form's layout ids and is what showOrHide compares
         * against.
         */
        private final int _index;

        Button button;

        LinearLayout container;
        private LinearLayout fidelizationContainer;
        private ImageButton fidelizationCheck;
        EditText _name;
        EditText _lastName;
        Spinner _dniType;
        EditText _dni;

        ImageButton _maleOption;
        TextView _maleLabel;
        ImageButton _femaleOption;
        TextView _femaleLabel;

        Spinner _estadoCivil;
        Spinner _pais;
        Spinner _nacionalidad;

        EditText _birthdayDay;
        Spinner _birthdayMonth;
        EditText _birthdayYear;

        EditText _cuit;
        EditText _razonSocial;
        Spinner _tributaria;
        Spinner _impositiva;
        View _razonSocialSeparator, _razonSocialContainer;

        /**
         * Header text color captured before any error styling, so that clearError can restore it.
         */
        int _defaultTextColor;

        /**
         * The passenger this form edits. It is shared with the list the form was built from, so
         * the caller sees every updateBatch.
         */
        private Pasajero _p;
        /**
         * Whether the section is open. Only show() changes it, and showOrHide reads it to decide
         * whether to toggle.
         */
        private boolean shown;
        // The document and tax types last shown, so the spinners' first report of the restored
        // choice (on the form's first layout) is told apart from a change.
        private int _dniTypeShown, _tributariaShown;

        public PassengerDataHandler(final int index, View baseView, Pasajero p) {
            _index = index;
            _p = p;

            // Looks up this passenger's header button and container by resource name, so the
            // fragment layout must define both ids for every index up to the passenger count.
            button = (Button)getView(baseView, String.format("payment_data_%d", index));
            container = (LinearLayout)getView(baseView, String.format("payment_data_%d_container", index));
            // Clears anything left from an earlier build before the detail view is added, so the
            // container holds a single copy.
            container.removeAllViews();

            View view = inflateDetailView();
            container.addView(view);

            fidelizationContainer = container.findViewById(R.id.payment_data_fidelization_container);
            // The frequent-traveler checkbox appears only when the blocking data names a loyalty
            // program. Otherwise fidelizationCheck stays null, and setFidelizationChecked ignores
            // calls.
            if (_flow.getModel().getBloqueoDatos() != null && _flow.getModel().getBloqueoDatos().tieneProgramaFidelizacion()) {
                fidelizationContainer.setVisibility(View.VISIBLE);

                fidelizationCheck = container.findViewById(R.id.payment_data_fidelization);

                TextView fidelizationLabel = container.findViewById(R.id.payment_data_fidelization_label);
                fidelizationLabel.setText(String.format(getString(R.string.payment_data_fidelization_display_format), _flow.getModel().getBloqueoDatos().getNombreProgramaFidelizacion()));

                // Starts unchecked so the Boolean tag exists before either click handler reads it.
                // setPasajeroData may then check it.
                setFidelizationChecked(false);

                fidelizationCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon and its label both flip the state kept in the Boolean tag.
                        boolean checked = !(boolean)fidelizationCheck.getTag();

                        setFidelizationChecked(checked);
                    }
                });

                fidelizationLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = !(boolean)fidelizationCheck.getTag();

                        setFidelizationChecked(checked);
                    }
                });
            }

            _name = container.findViewById(R.id.payment_data_name);
            _lastName = container.findViewById(R.id.payment_data_lastname);
            _dniType = container.findViewById(R.id.payment_data_dnitype);
            _dni = container.findViewById(R.id.payment_data_dni);

            _maleOption = container.findViewById(R.id.payment_data_male_option);
            _maleLabel = container.findViewById(R.id.payment_data_male_text);
            _femaleOption = container.findViewById(R.id.payment_data_female_option);
            _femaleLabel = container.findViewById(R.id.payment_data_female_text);

            _estadoCivil = container.findViewById(R.id.payment_data_civil);
            _pais = container.findViewById(R.id.payment_data_pais);
            _nacionalidad = container.findViewById(R.id.payment_data_nacionalidad);

            _birthdayDay = container.findViewById(R.id.payment_data_birthdate_day);
            _birthdayMonth = container.findViewById(R.id.payment_data_birthdate_month);
            _birthdayYear = container.findViewById(R.id.payment_data_birthdate_year);

            _cuit = container.findViewById(R.id.payment_data_cuit);
            _razonSocial = container.findViewById(R.id.payment_data_razon_social);
            _tributaria = container.findViewById(R.id.payment_data_tributaria);
            _impositiva = container.findViewById(R.id.payment_data_impositiva);
            ArrayList<ManifiestoDetalle> tributarias = _manifiesto.getTributarias();
            // The outer field is reset and then recomputed from the manifest for every form. When
            // several tax types are named "cuit", the last one wins.
            _cuitId = 0;

            for (ManifiestoDetalle md: tributarias) {
                if( md.getDescripcion().toLowerCase().equals("cuit") )
                    _cuitId = md.getId();
            }

            // Marital status, residence country, tax number, tax type and VAT type rows appear
            // only on international trips, while nationality always appears.
            container.findViewById(R.id.payment_data_civil_container).setVisibility(_internacional ? View.VISIBLE : View.GONE);
            container.findViewById(R.id.payment_data_civil_separator).setVisibility(_internacional ? View.VISIBLE : View.GONE);

            container.findViewById(R.id.payment_data_pais_container).setVisibility(_internacional ? View.VISIBLE : View.GONE);
            container.findViewById(R.id.payment_data_pais_separator).setVisibility(_internacional ? View.VISIBLE : View.GONE);

            container.findViewById(R.id.payment_data_nacionalidad_container).setVisibility(View.VISIBLE);
            container.findViewById(R.id.payment_data_nacionalidad_separator).setVisibility(View.VISIBLE);

            container.findViewById(R.id.payment_data_cuit_separator).setVisibility(_internacional ? View.VISIBLE : View.GONE);
            container.findViewById(R.id.payment_data_cuit_container).setVisibility(_internacional ? View.VISIBLE : View.GONE);

            _razonSocialSeparator = container.findViewById(R.id.payment_data_razon_social_separator);
            _razonSocialContainer = container.findViewById(R.id.payment_data_razon_social_container);
            int tributariaId = p.getIdTributaria();
            // The business-name row starts visible only when this passenger's saved tax type is
            // the CUIT one. The tax-type listener updates it afterwards.
            _razonSocialSeparator.setVisibility(_cuitId != 0 && tributariaId == _cuitId ? View.VISIBLE : View.GONE);
            _razonSocialContainer.setVisibility(_cuitId != 0 && tributariaId == _cuitId ? View.VISIBLE : View.GONE);

            container.findViewById(R.id.payment_data_tributaria_container).setVisibility(_internacional ? View.VISIBLE : View.GONE);
            container.findViewById(R.id.payment_data_tributaria_separator).setVisibility(_internacional ? View.VISIBLE : View.GONE);

            container.findViewById(R.id.payment_data_impositiva_container).setVisibility(_internacional ? View.VISIBLE : View.GONE);
            container.findViewById(R.id.payment_data_impositiva_separator).setVisibility(_internacional ? View.VISIBLE : View.GONE);

            // Each gender option keeps its state in an OptionButtonTag on the image button. Its
            // value is filled from the manifest below, and the label taps share the same handlers.
            OptionButtonTag maleTag = new OptionButtonTag();
            _maleOption.setTag(maleTag);
            _maleOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMale();
                }
            });
            _maleLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMale();
                }
            });

            OptionButtonTag femaleTag = new OptionButtonTag();
            _femaleOption.setTag(femaleTag);
            _femaleOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFemale();
                }
            });
            _femaleLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFemale();
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header opens this form and closes the others. Tapping an open header
                    // keeps it open.
                    showOrHide(_index);
                }
            });

            _birthdayDay.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Moving on from the day field closes the keyboard and opens the month
                    // dropdown. The listener returns true, so every editor action here is
                    // consumed.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideKeyboard();
                        v.clearFocus();
                        _birthdayMonth.requestFocus();
                        _birthdayMonth.performClick();
                    }

                    return true;
                }
            });

            _birthdayYear.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideKeyboard();
                        v.clearFocus();

                        // After the year, focus goes to marital status on international trips,
                        // since that row is hidden otherwise, and to nationality on other trips.
                        if (_internacional) {
                            _estadoCivil.requestFocus();
                            _estadoCivil.performClick();
                        }
                        else {
                            _nacionalidad.requestFocus();
                            _nacionalidad.performClick();
                        }
                    }

                    return true;
                }
            });

            // Every form starts closed with a down chevron, and the caller's showOrHide opens the
            // one to display.
            container.setVisibility(View.GONE);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_down_gray, 0);
            button.setVisibility(View.VISIBLE);
            _defaultTextColor = button.getCurrentTextColor();
            shown = false;

            ArrayList<ManifiestoDetalle> sexos = _manifiesto.getSexos();

            for (ManifiestoDetalle md: sexos) {
                // A description of "masculino" or "hombre" in any case becomes the male option.
                // Every other entry goes to the female option, and the last one seen wins.
                if (md.getDescripcion().toLowerCase().equals("masculino") || md.getDescripcion().toLowerCase().equals("hombre")) {
                    _maleLabel.setText(md.getDescripcion());
                    ((OptionButtonTag)_maleOption.getTag()).setValue(md.getId());
                }
                else {
                    _femaleLabel.setText(md.getDescripcion());
                    ((OptionButtonTag)_femaleOption.getTag()).setValue(md.getId());
                }
            }

            // Document types get no header item, so position 0 is a real type. The nationality
            // list gets a header at position 0.
            _dniType.setAdapter(makeAdapter(_manifiesto.getTipoDocumentos()));
            _nacionalidad.setAdapter(makeAdapter(_manifiesto.getNacionalidades(), getResources().getString(R.string.payment_data_nacionalidad_hint)));

            ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_mask_item,
                    getMonths(getString(R.string.month)));
            monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _birthdayMonth.setAdapter(monthAdapter);

            _birthdayMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // ArrayAdapter gives position as the item id, so id > 0 means a real month was
                    // picked and not the header. Focus then moves to the year field with the
                    // keyboard shown.
                    if (id > 0) {
                        _birthdayYear.requestFocus();
                        _birthdayYear.performClick();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(_birthdayYear, InputMethodManager.SHOW_IMPLICIT);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            if (_internacional) {
                _estadoCivil.setAdapter(makeAdapter(_manifiesto.getEstadosCiviles(), getResources().getString(R.string.payment_data_civil_hint)));
                // Residence countries are requested with a flag that is true when the document is
                // not a DNI. The document-type listener rebuilds this list when the type changes.
                _pais.setAdapter(makeAdapter(_manifiesto.getPaisesResidencia(!isDNI((ManifiestoDetalle)_dniType.getSelectedItem())), getResources().getString(R.string.payment_data_pais_hint)));
                _tributaria.setAdapter(makeAdapter(tributarias, getResources().getString(R.string.payment_data_tributaria_hint)));

                _tributaria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Shows the business-name row only for the CUIT tax type, and empties it
                        // when that type is newly chosen.
                        int tributariaId = ((ManifiestoDetalle)_tributaria.getSelectedItem()).getId();
                        boolean cuit = _cuitId != 0 && tributariaId == _cuitId;
                        _razonSocialSeparator.setVisibility(cuit ? View.VISIBLE : View.GONE);
                        _razonSocialContainer.setVisibility(cuit ? View.VISIBLE : View.GONE);

                        if (cuit && position != _tributariaShown) { _razonSocial.setText(""); }
                        _tributariaShown = position;

                        // Position 0 is the header, so focus moves to the tax number only after a
                        // real tax type is chosen.
                        if (id > 0) {
                            _cuit.requestFocus();
                            _cuit.performClick();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(_cuit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        _razonSocialSeparator.setVisibility(View.GONE);
                        _razonSocialContainer.setVisibility(View.GONE);
                    }
                });

                _impositiva.setAdapter(makeAdapter(_manifiesto.getTipoIvas(), getResources().getString(R.string.payment_data_impositiva_hint)));

                // Moving on from the tax number opens the VAT type dropdown.
                _cuit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            hideKeyboard();
                            v.clearFocus();
                            _impositiva.requestFocus();
                            _impositiva.performClick();
                        }

                        return true;
                    }
                });
            }

            _dniType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the document type clears the number already typed and hides the
                    // keyboard. The first report of the type already shown keeps the number.
                    ManifiestoDetalle tipoDNI = (ManifiestoDetalle)parent.getItemAtPosition(position);
                    int cantCaracteres = 30;
                    boolean changed = position != _dniTypeShown;
                    _dniTypeShown = position;

                    hideKeyboard();
                    if (changed) _dni.setText("");

                    if (isDNI(tipoDNI)) {
                        // A DNI is limited to 8 numeric characters and brings back the tax fields.
                        // Any other type allows 30 characters of free text.
                        cantCaracteres = 8;
                        _dni.setInputType(InputType.TYPE_CLASS_NUMBER);
                        _cuit.setVisibility(View.VISIBLE);
                        _razonSocial.setVisibility(View.VISIBLE);
                        _tributaria.setVisibility(View.VISIBLE);
                        _impositiva.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Other types accept up to 30 text characters and hide the tax fields,
                        // clearing them on a change.
                        _dni.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        if (changed) _cuit.setText("");
                        _cuit.setVisibility(View.GONE);
                        if (changed) _razonSocial.setText("");
                        _razonSocial.setVisibility(View.GONE);
                        if (changed) _tributaria.setSelection(-1);
                        _tributaria.setVisibility(View.GONE);
                        if (changed) _impositiva.setSelection(-1);
                        _impositiva.setVisibility(View.GONE);
                    }

                    // The length filter stops input past the limit, and typed text longer than the
                    // limit is cut to it.
                    _dni.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(cantCaracteres)
                    });

                    // Rebuilds the country list for the new type. Replacing the adapter drops the
                    // current choice, which is why the saved country is selected again below.
                    _pais.setAdapter(makeAdapter(new ArrayList<>(_manifiesto.getPaisesResidencia(!isDNI((ManifiestoDetalle)_dniType.getSelectedItem()))), getResources().getString(R.string.payment_data_pais_hint)));

                    // Reselects the passenger's saved country if it is in the new list, using the
                    // header-shifted index from getIndexOnList.
                    if (_p != null && _p.getIdPaisResidencia() > 0) {
                        _pais.setSelection(getIndexOnList(_manifiesto.getPaisesResidencia(!isDNI((ManifiestoDetalle)_dniType.getSelectedItem())), _p.getIdPaisResidencia()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Runs last, once every adapter and listener is in place, so that the saved values
            // select real entries.
            setPasajeroData();
        }

        private View getView(View view, String key) {
            // Looks up an id by resource name in the app's package and returns 0 when none exists.
            int uid = getResources().getIdentifier(key, "id", getActivity().getBaseContext().getApplicationInfo().packageName);
            return view.findViewById(uid);
        }

        /**
         * Flushes the widgets into the Pasajero before returning it, so callers always get the
         * current input.
         */
        public Pasajero getPasajero() {
            updateBatch();
            return _p;
        }

        private void setFidelizationChecked(boolean checked) {
            if (fidelizationCheck == null)
                return;

            // The tag is the only record of the check state, and updateBatch reads it back as "1"
            // or "0".
            fidelizationCheck.setTag(new Boolean(checked));
            fidelizationCheck.setImageResource(checked ? R.drawable.check_on : R.drawable.check_off);
        }

        /**
         * The two options exclude each other: selecting one sets its tag and image and clears the
         * other's.
         */
        private void selectMale() {
            OptionButtonTag maleTag = (OptionButtonTag)_maleOption.getTag();
            OptionButtonTag femaleTag = (OptionButtonTag)_femaleOption.getTag();

            _maleOption.setImageResource(R.drawable.option_selected);
            maleTag.setSelected(true);

            _femaleOption.setImageResource(R.drawable.option_deselected);
            femaleTag.setSelected(false);
        }

        private void selectFemale() {
            OptionButtonTag maleTag = (OptionButtonTag)_maleOption.getTag();
            OptionButtonTag femaleTag = (OptionButtonTag)_femaleOption.getTag();

            _femaleOption.setImageResource(R.drawable.option_selected);
            femaleTag.setSelected(true);

            _maleOption.setImageResource(R.drawable.option_deselected);
            maleTag.setSelected(false);
        }

        private void hideKeyboard() {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Does nothing unless some view has focus with a window token, since hiding needs that
            // token.
            if (imm != null && getActivity() != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        /**
         * Shows the keyboard for whatever view has focus, under the same guard as hideKeyboard.
         */
        private void showKeyboard() {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && getActivity() != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            }
        }

        private ArrayAdapter makeAdapter(ArrayList<ManifiestoDetalle> items) {
            return makeAdapter(items, null);
        }

        private ArrayAdapter makeAdapter(ArrayList<ManifiestoDetalle> items, String header) {
            // Copies the list so that adding the header does not change the manifest's own list.
            ArrayList<ManifiestoDetalle> entries = new ArrayList<>(items);
            if (header != null) {
                // The header is added only when the first entry is not already that text, and it
                // gets id -1 and an empty code. That makes a header selection read back as -1,
                // which fails the "> 0" checks in isValid.
                if (entries.size() == 0 || !entries.get(0).getDescripcion().equals(header)) {
                    ManifiestoDetalle headerItem = new ManifiestoDetalle();
                    headerItem.setDescripcion(header);
                    headerItem.setCodigo("");
                    headerItem.setId(-1);
                    entries.add(0, headerItem);
                }
            }

            ArrayAdapter<ManifiestoDetalle> adapter = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.spinner_mask_item, entries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            return adapter;
        }

        /**
         * Loads the saved Pasajero into the widgets. Null strings and ids of 0 or less leave the
         * widget at its default.
         */
        private void setPasajeroData() {
            if (_p.getNombre() != null) {
                _name.setText(_p.getNombre());
            }

            if (_p.getApellido() != null) {
                _lastName.setText(_p.getApellido());
            }

            if (_p.getDni() != null) {
                _dni.setText(_p.getDni());
            }

            // Document types have no header, so the saved type id is matched by scanning the
            // spinner's own positions. When nothing matches, the first type stays selected.
            for (int i = 0; i < _dniType.getCount(); i ++) {
                ManifiestoDetalle md = (ManifiestoDetalle)_dniType.getItemAtPosition(i);
                if (md.getId() == _p.getTipoDNI()) {
                    _dniType.setSelection(i);
                    break;
                }
            }

            // Marks the option whose manifest value equals the saved sex id. Neither is marked
            // when the id matches neither.
            if (_p.getIdSexo() > 0) {
                OptionButtonTag maleTag = (OptionButtonTag)_maleOption.getTag();
                OptionButtonTag femaleTag = (OptionButtonTag)_femaleOption.getTag();

                if (_p.getIdSexo() == maleTag.getValue()) {
                    maleTag.setSelected(true);
                    _maleOption.setImageResource(R.drawable.option_selected);
                }
                else if (_p.getIdSexo() == femaleTag.getValue()) {
                    femaleTag.setSelected(true);
                    _femaleOption.setImageResource(R.drawable.option_selected);
                }
            }

            // Only the exact string "1" checks the box.
            if (_p.getFrecuente() != null)
                setFidelizationChecked(_p.getFrecuente().equals("1"));

            if (_p.getFechaNacimiento() != null) {
                // The date is stored as month-day-year, for example "03-05-1990". Month "03"
                // selects position 3, which is March because of the header, and the day and year
                // go to their text fields unchanged.
                String[] bday = _p.getFechaNacimiento().split("-");

                if (bday.length == 3) {
                    _birthdayMonth.setSelection(Integer.parseInt(bday[0]));
                    _birthdayDay.setText(String.valueOf(bday[1]));
                    _birthdayYear.setText(String.valueOf(bday[2]));
                }
            }

            if (_p.getIdNacionalidad() > 0) {
                _nacionalidad.setSelection(getIndexOnList(_manifiesto.getNacionalidades(), _p.getIdNacionalidad()));
            }
            else {
                // With no saved nationality, the entry whose description equals the
                // default-country string (ignoring case) is selected.
                _nacionalidad.setSelection(getIndexOnList(_manifiesto.getNacionalidades(), getString(R.string.payment_data_contry_default)));
            }

            if (_internacional) {
                if (_p.getIdEstadoCivil() > 0) {
                    _estadoCivil.setSelection(getIndexOnList(_manifiesto.getEstadosCiviles(), _p.getIdEstadoCivil()));
                }

                if (_p.getIdPaisResidencia() > 0) {
                    _pais.setSelection(getIndexOnList(_manifiesto.getPaisesResidencia(!isDNI((ManifiestoDetalle)_dniType.getSelectedItem())), _p.getIdPaisResidencia()));
                }

                if (_p.getIdTipoIva() > 0) {
                    _impositiva.setSelection(getIndexOnList(_manifiesto.getTipoIvas(), _p.getIdTipoIva()));
                }

                if (_p.getIdTributaria() > 0) {
                    _tributaria.setSelection(getIndexOnList(_manifiesto.getTributarias(), _p.getIdTributaria()));
                }

                // Fills the tax number only when a tax type description was saved, so that a
                // number alone is not restored.
                if (_p.getTributaria() != null) {
                    _cuit.setText(_p.getNroTributaria());
                }

                if (_p.getRazonSocial() != null) {
                    _razonSocial.setText(_p.getRazonSocial());
                }
            }

            // Records the positions just restored, so the spinners' first selection callbacks see
            // no change and leave the typed document and business name alone.
            _dniTypeShown = _dniType.getSelectedItemPosition();
            _tributariaShown = _tributaria.getSelectedItemPosition();
        }

        /**
         * Returns the manifest index plus 1, since the adapters built with a header put it at
         * position 0. For example, the item at list index 2 sits at spinner position 3. Returns -1
         * when no item has that id.
         */
        private int getIndexOnList(List items, int id) {
            for (int i = 0; i < items.size(); i++) {
                ManifiestoDetalle d = (ManifiestoDetalle) items.get(i);
                if (id == d.getId()) {
                    return i + 1;
                }
            }

            return -1;
        }

        /**
         * Same header-shifted search, but by description ignoring case. The argument must not be
         * null.
         */
        private int getIndexOnList(List items, String code) {
            code = code.toLowerCase();

            for (int i = 0; i < items.size(); i++) {
                ManifiestoDetalle d = (ManifiestoDetalle) items.get(i);
                if (d.getDescripcion().toLowerCase().equals(code)) {
                    return i + 1;
                }
            }

            return -1;
        }

        private boolean isDNI(ManifiestoDetalle item) {
            // A type counts as DNI when its id is 1 or its code or description is "dni" in any
            // case. The header item has id -1 and an empty code, so it is not a DNI.
            return item.getId() == 1 || item.getCodigo().toLowerCase().equals("dni") || item.getDescripcion().toLowerCase().equals("dni");
        }

        /**
         * Checks the Pasajero as updateBatch last wrote it, in a fixed order, and shows only the
         * first failing check's message. Every later check is skipped through the error flag. A
         * failure also turns the header red and opens this form.
         */
        public boolean isValid() {
            // Resets the header style first, so a form that now passes loses its earlier error
            // look.
            clearError();

            boolean error = false;

            if (_p.getNombre() == null || _p.getNombre().equals("")) {
                UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_name_error));
                error = true;
            }

            if (!error && (_p.getApellido() == null || _p.getApellido().equals("")))  {
                UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_surname_error));
                error = true;
            }

            if (!error && (_p.getDni() == null || _p.getDni().equals(""))) {
                UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_dni_empty));
                error = true;
            }

            if (!error && (!DateUtils.validateFromString(_p.getFechaNacimiento()))) {
                UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_birthday_error));
                error = true;
            }

            if (!error && _p.getIdNacionalidad() <= 0) {
                UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_nacionalidad_error));
                error = true;
            }

            if (_internacional) {
                if (!error && _p.getIdEstadoCivil() <= 0) {
                    UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_civil_error));
                    error = true;
                }

                if (!error && _p.getIdPaisResidencia() <= 0) {
                    UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_pais_error));
                    error = true;
                }

                // The tax type, tax number, business name and VAT type are required only on
                // international trips when the document is a DNI.
                if (isDNI((ManifiestoDetalle)_dniType.getSelectedItem())) {
                    if (!error && _p.getIdTributaria() <= 0) {
                        UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_tributaria_error));
                        error = true;
                    }

                    if (!error && (_p.getNroTributaria() == null || _p.getNroTributaria().equals(""))) {
                        UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_cuit_error));
                        error = true;
                    } else if (!error && _p.getNroTributaria().length() < 11) {
                        UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_cuit_length_error));
                        error = true;
                    } else if (!error && !validarNroTributaria(_p.getNroTributaria())) {
                        UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_cuit_validation_error));
                        error = true;
                    }

                    // The business name is required only when the chosen tax type is the CUIT one.
                    if (!error && _p.getIdTributaria() == _cuitId && (_p.getRazonSocial() == null || _p.getRazonSocial().equals(""))) {
                        UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_razon_social_error));
                        error = true;
                    }

                    if (!error && _p.getIdTipoIva() <= 0) {
                        UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_impositiva_error));
                        error = true;
                    }
                }
            }

            ManifiestoDetalle tipoDNI = (ManifiestoDetalle)_dniType.getSelectedItem();

            // The number format is checked only when the type stored on the Pasajero is the one
            // selected now. A DNI must be 7 to 9 digits, so "1234567" passes and "123456" fails.
            // Other types need one or more letters, digits or underscores.
            if (!error && _p.getTipoDNI() == tipoDNI.getId()) {
                boolean is_dni = isDNI(tipoDNI);
                Pattern p = Pattern.compile(is_dni ? "^\\d{7,9}$" : "^[\\w\\d]+$");
                Matcher m = p.matcher(_p.getDni());

                if (!m.matches()) {
                    UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(is_dni ? R.string.payment_data_dni_invalid_error : R.string.payment_data_passport_error));
                    error = true;
                }
            }

            // The sex check runs last, so its message appears only when everything before it
            // passed.
            if (!error && _p.getIdSexo() <= 0) {
                UIUtils.showError(PaymentDataFragment.this, null, getContext().getString(R.string.payment_data_sex_error));
                error = true;
            }

            if (error) {
                showError();
            }

            return !error;
        }

        /**
         * Checks the 11th digit against the first ten using weights 5,4,3,2,7,6,5,4,3,2. For
         * example, "2012345678" weighs 10+0+3+4+21+24+25+24+21+16 = 148. 148 % 11 = 5, and 11 - 5
         * = 6, so "20123456786" passes.
         */
        private boolean validarNroTributaria(String cuit) {
            try {
                int acumulado = Integer.parseInt(cuit.substring(0, 1)) * 5
                        + Integer.parseInt(cuit.substring(1, 2)) * 4
                        + Integer.parseInt(cuit.substring(2, 3)) * 3
                        + Integer.parseInt(cuit.substring(3, 4)) * 2
                        + Integer.parseInt(cuit.substring(4, 5)) * 7
                        + Integer.parseInt(cuit.substring(5, 6)) * 6
                        + Integer.parseInt(cuit.substring(6, 7)) * 5
                        + Integer.parseInt(cuit.substring(7, 8)) * 4
                        + Integer.parseInt(cuit.substring(8, 9)) * 3
                        + Integer.parseInt(cuit.substring(9, 10)) * 2;

                int calculado = 11 - (acumulado % 11);
                // A result of 11 maps to 0 and a result of 10 maps to 9, so the expected digit is
                // always between 0 and 9.
                calculado = calculado == 11 ? 0 : calculado == 10 ? 9 : calculado;

                if (calculado == Integer.parseInt(cuit.substring(10, 11))) {
                    return true;
                }
            }
            catch (Exception e) { }

            // Reached on a mismatch, or when a non-digit or short input makes parsing throw inside
            // the try.
            return false;
        }

        public void showError() {
            button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.accordion_background_top_error, null));
            button.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), android.R.color.white));
            // Opens this form and closes the others, so the last form marked is the one left open.
            showOrHide(_index);
        }

        /**
         * Restores the plain header background and the text color captured in the constructor.
         */
        public void clearError() {
            button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.accordion_background_top, null));
            button.setTextColor(_defaultTextColor);
        }

        /**
         * Copies every widget into the Pasajero. Empty spinners store -1 ids and null
         * descriptions, so the "> 0" checks in isValid reject them.
         */
        public void updateBatch() {
            _p.setNombre(_name.getText().toString());
            _p.setApellido(_lastName.getText().toString());

            ManifiestoDetalle tipoDNI = (ManifiestoDetalle)_dniType.getSelectedItem();
            _p.setTipoDNI(tipoDNI == null ? -1 : tipoDNI.getId());
            _p.setTipoDNIDescription(tipoDNI == null ? "" : tipoDNI.getDescripcion());

            _p.setDni(_dni.getText().toString());

            ManifiestoDetalle nacionalidad = (ManifiestoDetalle)_nacionalidad.getSelectedItem();
            _p.setIdNacionalidad(nacionalidad != null ? nacionalidad.getId() : -1);
            _p.setNacionalidad(nacionalidad != null ? nacionalidad.getDescripcion() : null);

            String day = StringUtils.leftPad(_birthdayDay.getText().toString(), 2, '0');
            // The month is the spinner position, so the header gives "00" and March gives "03".
            // For example, day "5", March and year "1990" become "03-05-1990", the format
            // setPasajeroData reads back.
            String month = _birthdayMonth.getSelectedItem() != null ? String.format("%02d", _birthdayMonth.getSelectedItemPosition()) : "00";
            _p.setFechaNacimiento(month + "-" + day + "-" + _birthdayYear.getText().toString());

            BloqueoDatos bloqueoDatos = _flow.getModel().getBloqueoDatos();
            if(bloqueoDatos != null && _flow.getModel().getBloqueoDatos().tieneProgramaFidelizacion()) {
                // Without a loyalty program, or with the tag unset, the passenger is stored as not
                // frequent.
                _p.setFrecuente(fidelizationCheck.getTag() != null && (boolean)fidelizationCheck.getTag() ? "1" : "0");
            }
            else {
                _p.setFrecuente("0");
            }

            if (_internacional) {
                ManifiestoDetalle estadoCivil = (ManifiestoDetalle)_estadoCivil.getSelectedItem();
                _p.setIdEstadoCivil(estadoCivil != null ? estadoCivil.getId() : -1);
                _p.setEstadoCivil(estadoCivil != null ? estadoCivil.getDescripcion() : null);

                ManifiestoDetalle pais = (ManifiestoDetalle)_pais.getSelectedItem();
                _p.setIdPaisResidencia(pais != null ? pais.getId() : -1);
                _p.setPaisResidencia(pais != null ? pais.getDescripcion() : null);

                ManifiestoDetalle impositiva = (ManifiestoDetalle)_impositiva.getSelectedItem();
                _p.setIdTipoIva(impositiva != null ? impositiva.getId() : -1);
                _p.setTipoIva(impositiva != null ? impositiva.getDescripcion() : null);

                _p.setNroTributaria(_cuit.getText().toString());

                ManifiestoDetalle tributaria = (ManifiestoDetalle)_tributaria.getSelectedItem();
                _p.setIdTributaria(tributaria != null ? tributaria.getId() : -1);
                _p.setTributaria(tributaria != null ? tributaria.getDescripcion() : null);

                // With a DNI, the business name is the typed text when the CUIT tax type is
                // chosen, and otherwise the first and last names joined by a space, so "A" and "B"
                // give "A B". Non-DNI documents store an empty business name.
                if (isDNI(tipoDNI)) {
                    if (_cuitId != 0 && tributaria.getId() == _cuitId) {
                        _p.setRazonSocial(_razonSocial.getText().toString());
                    }
                    else {
                        _p.setRazonSocial(_name.getText() + " " + _lastName.getText());
                    }
                }
                else {
                    _p.setRazonSocial("");
                }
            }

            // Male wins when both options are somehow marked. Neither marked gives -1, which
            // isValid rejects.
            _p.setIdSexo(((OptionButtonTag)_maleOption.getTag()).getSelected() ? ((OptionButtonTag)_maleOption.getTag()).getValue() :
                    ((OptionButtonTag)_femaleOption.getTag()).getSelected() ? ((OptionButtonTag)_femaleOption.getTag()).getValue() : -1);
        }

        /**
         * Toggles the section and returns the new state. Opening it also focuses the first name
         * field and asks for the keyboard.
         */
        public boolean show() {
            if (shown) {
                container.setVisibility(View.GONE);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_down_gray, 0);
                shown = false;
            }
            else {
                container.setVisibility(View.VISIBLE);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_up_gray, 0);
                _name.requestFocus();
                showKeyboard();
                shown = true;
            }

            return shown;
        }
    }
}
