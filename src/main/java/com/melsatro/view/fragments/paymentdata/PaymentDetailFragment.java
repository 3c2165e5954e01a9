/*
 * Shows the purchase summary for the chosen outbound trip and optional return trip. It lets the
 * buyer apply a promo code, a special coupon or a community discount, and it collects terms
 * acceptance, email and phone before handing off to checkout. onCreateView binds the views and
 * then either restores a saved presale or fetches one through BusinessModel. Each fetch, code
 * application or community validation replaces _preventa and ends in showPreventa, which redraws
 * trips, seats, discount rows and totals from it. buy checks the input, stores email and phone,
 * and asks the view model to register the presale; the resulting checkout URL comes back through
 * the LiveData observer and opens in a browser. The BuyFlow in _flow supplies the shared
 * SearchModel, the progress indicator and the purchase timer.
 */
package com.melsatro.view.fragments.paymentdata;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.db.StoredPreferences;
import com.melsatro.dialogs.AlertDialogFragment;
import com.melsatro.dialogs.CommunityFieldsDialog;
import com.melsatro.dialogs.DiscountCouponDialog;
import com.melsatro.dialogs.PassengersDialog;
import com.melsatro.dialogs.TermsConditionsDialog;
import com.melsatro.entities.Comunidad;
import com.melsatro.entities.DescuentoDelorean;
import com.melsatro.entities.Pasajero;
import com.melsatro.entities.PreVenta;
import com.melsatro.entities.SearchModel;
import com.melsatro.entities.TarifaPromo;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.entities.enums.PurchaseFailedReasons;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.CommunityValidator;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.EmailValidator;
import com.melsatro.utils.TextUtils;
import com.melsatro.utils.UIUtils;
import com.melsatro.utils.dto.VerificarComunidadRequestBuilderDTO;
import com.melsatro.view.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for the community spinner and the callback target of
 * CommunityValidator. So onItemSelected, onCommunityValidated, onCommunityValidating, onCancel and
 * onTimeOut are driven from outside, by the spinner, the validator or the field dialog.
 */
public class PaymentDetailFragment
        extends BaseFragment<BuyFlow>
        implements AdapterView.OnItemSelectedListener, CommunityValidator.CommunitiesFieldsDialogListener {

    private static String TAG = "PaymentDetail";
    private View _detailContentLayout;
    private TextView _originDate;
    private TextView _originFrom;
    private TextView _originTo;
    private ImageView _originImg;
    private TextView _originCompanyName;
    private TextView _originQuality;
    private TextView _originSeat1;
    private TextView _originSeat2;
    private TextView _originSeat3;
    private TextView _originSeat4;
    private ImageView _originSeatIcon1;
    private ImageView _originSeatIcon2;
    private ImageView _originSeatIcon3;
    private ImageView _originSeatIcon4;
    private TextView _originClosingHour;
    private TextView _originArriveHour;
    private TextView _originDuration;
    private TextView _destinyTitle;
    private LinearLayout _destinyContainer;
    private TextView _destinyDate;
    private TextView _destinyFrom;
    private TextView _destinyTo;
    private ImageView _destinyImg;
    private TextView _destinyCompanyName;
    private TextView _destinyQuality;
    private TextView _destinySeat1;
    private TextView _destinySeat2;
    private TextView _destinySeat3;
    private TextView _destinySeat4;
    private ImageView _destinySeatIcon1;
    private ImageView _destinySeatIcon2;
    private ImageView _destinySeatIcon3;
    private ImageView _destinySeatIcon4;
    private TextView _destinyClosingHour;
    private TextView _destinyArriveHour;
    private TextView _destinyDuration;
    private Button _couponButton;
    private EditText _couponText;
    private TextView _couponTitle;
    private LinearLayout _couponContainer;
    private Button _passengerButton;
    private TextView _passengerText;
    private TextView _sumOriginText;
    private TextView _sumOriginPrice;
    private View _sumDestinySeparator;
    private RelativeLayout _sumDestinyContainer;
    private TextView _sumDestinyText;
    private TextView _sumDestinyPrice;
    private View _sumServiceSeparator;
    private RelativeLayout _sumServiceContainer;
    private View _sumServiceBonusSeparator;
    private RelativeLayout _sumServiceBonusContainer;
    private View _sumRGSeparator;
    private RelativeLayout _sumRGContainer;
    private TextView _sumServicePrice;
    private TextView _sumServiceBonusPrice;
    private TextView _sumRGPrice;
    private TextView _sumTotalPrice;
    private Button _continue;
    private EditText _email;
    private ImageButton _checkTyc;
    /**
     * Set by showPreventa from the tarifa total. It enables the continue button only when above
     * zero, and buy sends it both to the presale registration and to analytics.
     */
    private double _totalPrice;
    /**
     * _preventa is the presale on screen, possibly with a community discount.
     * _preventaSinDescuento is the last one loaded from the server or with a promo code applied,
     * and is what a reset goes back to.
     */
    private PreVenta _preventa;
    private PreVenta _preventaSinDescuento;
    /**
     * Raw Comunidad list, taken from the presale or from the saved state. Spinner position p maps
     * to index p - 1 because setUpCommunitiesSpinner puts a placeholder at position 0.
     */
    private ArrayList communities;
    private View parentView;
    private Spinner communitySpinner;
    /**
     * Community picked in the spinner. setUpVcrData reads it, so it must be set before that method
     * runs.
     */
    private Comunidad selectedCommunity;
    private AlertDialogFragment _retryDialog;
    /**
     * Field-entry dialog used for communities whose discount type is not PorPasajero. It is
     * dismissed after a successful validation or a timeout.
     */
    private CommunityFieldsDialog dialog;
    private RelativeLayout specialDiscountCouponContainer;
    private LinearLayout _deloreanDiscountsContainer;
    /**
     * Becomes true once the spinner has been built. showPreventa checks it so that later redraws
     * do not rebuild the spinner and lose its selection; checkPreSale clears it on restore so the
     * spinner is built again for the new view.
     */
    private boolean _communitiesLoaded;
    /**
     * True while _preventa holds a community-discounted presale. Choosing the placeholder again
     * only resets when this is set.
     */
    private boolean _discountApplied;
    private LayoutInflater _inflater;
    private CommunityValidator communityValidator;
    private TextView tyc;
    private TextView tycAccept;
    private Button enterDiscountCouponButton;
    private PaymentDetailFragmentViewModel viewModel;
    /**
     * Code entered in DiscountCouponDialog. It is sent with every getPreSellInfo request and is
     * cleared by setupSpecialDiscount whenever the server does not report the coupon as validated.
     */
    private String userCouponInput = "";
    /**
     * Reflects the last loaded coupon state. Together with a non-empty userCouponInput it decides
     * whether the coupon code and its discount row are shown.
     */
    private boolean isValidSpecialCoupon = false;

    private EditText inputPhoneAreaCode;
    private EditText inputPhoneNumber;
    private Spinner spinnerPhoneCountryCode;
    /**
     * Spinner label compared by checkSpinnerSelectedIsAr to choose the combined 10-digit rule for
     * the phone number instead of the 15-digit rule.
     */
    private String AR_PHONE = "Argentina (54)";
    private ArrayAdapter countryCodeAdapter;


    /**
     * Position 0 is the placeholder; any other position picks communities.get(position - 1), so
     * position 2 picks index 1. PorPasajero communities are validated at once. Other communities
     * first open CommunityFieldsDialog with the community and request data, so the user can enter
     * the extra fields.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        //if default item is selected on spinner
        if (position == 0) {
            // Only undoes a discount that was applied, so landing on the placeholder when the
            // spinner is first shown changes nothing.
            if (_discountApplied)
                this.resetPreVenta();

            return;
        }

        this.selectedCommunity = (Comunidad) communities.get(position - 1);
        if (this.selectedCommunity.getTipoDescuento() == Comunidad.TipoDescuento.PorPasajero) {
            // Created on first use and reused. It reports back through onCommunityValidating,
            // onCommunityValidated and onCancel.
            if (this.communityValidator == null)
                this.communityValidator = new CommunityValidator(PaymentDetailFragment.this,
                        PaymentDetailFragment.this.getContext());

            this.communityValidator.validate(this.setUpVcrData());
        }
        else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putParcelable("community", this.selectedCommunity);
            bundle.putParcelable("builderData", this.setUpVcrData());
            dialog = new CommunityFieldsDialog();
            dialog.setArguments(bundle);
            // Targeting this fragment lets the dialog deliver its result to these listener
            // methods.
            dialog.setTargetFragment(PaymentDetailFragment.this, 0);
            dialog.show(transaction, "communityFields");
        }
    }

    /**
     * Replaces only _preventa and leaves _preventaSinDescuento as it was, so resetPreVenta can
     * later return to the undiscounted totals. It then redraws, closes any field dialog and hides
     * the progress shown by onCommunityValidating.
     */
    public void onCommunityValidated(PreVenta preventaComunidades) {
        this._preventa = preventaComunidades;
        this._discountApplied = true;
        showPreventa();

        if (dialog != null)
            dialog.dismiss();

        this._flow.showProgress(false);
    }

    public void onCommunityValidating() {
        this._flow.showProgress(true);
    }

    /**
     * Bundles the selected community, its id, the flow's passengers and the session id for the
     * verification request. selectedCommunity must be non-null here, because its id is read
     * directly.
     */
    private VerificarComunidadRequestBuilderDTO setUpVcrData() {
        VerificarComunidadRequestBuilderDTO vcrData = new VerificarComunidadRequestBuilderDTO();
        vcrData.setCommunity(this.selectedCommunity);
        vcrData.setPasajeros(this._flow.getModel().getPasajeros());
        vcrData.setIdComunidad(this.selectedCommunity.getId());
        vcrData.setUsuarioSessionId(this._flow.getModel().getSessionId());

        return vcrData;
    }

    /**
     * Puts the spinner back on the placeholder, restores the undiscounted presale and hides
     * progress. The outcome is the same whether the cancel came from the validator or from the
     * dialog.
     */
    public void onCancel() {
        this.communitySpinner.setSelection(0);
        this.resetPreVenta();
        this._flow.showProgress(false);
    }

    /**
     * Drops a community discount by pointing _preventa back at the last presale from the server or
     * from validateCodigo, then redraws.
     */
    private void resetPreVenta() {
        this._preventa = this._preventaSinDescuento;
        this._discountApplied = false;
        showPreventa();
    }

    /**
     * Only closes the field dialog; the presale, the spinner and the progress indicator are left
     * as they are.
     */
    public void onTimeOut() {

        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both presales and the community list are saved so that checkPreSale can redraw without a
        // server call.
        outState.putParcelable("preventa", _preventa);
        outState.putParcelable("preventaSinDescuento", _preventaSinDescuento);
        outState.putParcelableArrayList("comunidades", communities);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance and its fields across configuration changes instead of
        // creating a new one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // parentView is also the root searched by getView(String) and by the community spinner
        // lookups.
        this.parentView = inflater.inflate(R.layout.fragment_payment_detail, container, false);

        // The view model gets the flow so it can drive the checkout step. setupObserver and
        // setupUI both use it, so it is created before them.
        this.viewModel = new PaymentDetailFragmentViewModel(this.getContext(), _flow);

        // Used by getDeloreanDiscountView to inflate one row for each discount.
        _inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //setupObserver must be after assign viewModel
        setupObserver();
        setupUI(parentView);
        handleOnClick();
        // checkPreSale must come after setupUI, because showPreventa writes into the views bound
        // there.
        checkPreSale(savedInstanceState, parentView);
        checkPassenger();
        // Prefills the email with the last address saved by buy.
        StoredPreferences storedPreferences = new StoredPreferences(getActivity());
        String bufferEmail = storedPreferences.getLastEmailPurchase();
        if (!TextUtils.isNullOrEmpty(bufferEmail)) {
            this._email.setText(bufferEmail);
        }

        AnalyticsLog.logEvent(getString(R.string.analytics_event_load_purchase_detail_passengers), null);

        return parentView;
    }



    /**
     * Binds every view field, and all later methods assume these are non-null. It also reads the
     * stored email and finally asks the view model for the payment method status.
     */
    private void setupUI(View view){

        _continue=view.findViewById(R.id.payment_detail_continue);
        _originDate =view.findViewById(R.id.payment_detail_origin_date);
        _originFrom=view.findViewById(R.id.payment_detail_origin_from);
        _originTo=view.findViewById(R.id.payment_detail_origin_to);
        _originImg=view.findViewById(R.id.payment_detail_origin_company_img);
        _originCompanyName=view.findViewById(R.id.payment_detail_origin_company_name);
        _originQuality=view.findViewById(R.id.payment_detail_origin_quality);
        _originSeat1 =view.findViewById(R.id.payment_detail_origin_seat1);
        _originSeat2=view.findViewById(R.id.payment_detail_origin_seat2);
        _originSeat3=view.findViewById(R.id.payment_detail_origin_seat3);
        _originSeat4=view.findViewById(R.id.payment_detail_origin_seat4);
        _originSeatIcon1=view.findViewById(R.id.payment_detail_origin_seat_icon_1);
        _originSeatIcon2=view.findViewById(R.id.payment_detail_origin_seat_icon_2);
        _originSeatIcon3=view.findViewById(R.id.payment_detail_origin_seat_icon_3);
        _originSeatIcon4=view.findViewById(R.id.payment_detail_origin_seat_icon_4);
        _originClosingHour=view.findViewById(R.id.payment_detail_origin_closing_hour);
        _originArriveHour=view.findViewById(R.id.payment_detail_origin_arrive_hour);
        _originDuration=view.findViewById(R.id.payment_detail_origin_duration);
        _destinyTitle=view.findViewById(R.id.payment_detail_destiny_title);
        _destinyContainer=view.findViewById(R.id.payment_detail_destiny_container);
        _destinyDate=view.findViewById(R.id.payment_detail_destiny_date);
        _destinyFrom=view.findViewById(R.id.payment_detail_destiny_from);
        _destinyTo=view.findViewById(R.id.payment_detail_destiny_to);
        _destinyImg=view.findViewById(R.id.payment_detail_destiny_company_img);
        _destinyCompanyName=view.findViewById(R.id.payment_detail_destiny_company_name);
        _destinyQuality=view.findViewById(R.id.payment_detail_destiny_quality);
        _destinySeat1=view.findViewById(R.id.payment_detail_destiny_seat1);
        _destinySeat2=view.findViewById(R.id.payment_detail_destiny_seat2);
        _destinySeat3=view.findViewById(R.id.payment_detail_destiny_seat3);
        _destinySeat4=view.findViewById(R.id.payment_detail_destiny_seat4);
        _destinySeatIcon1=view.findViewById(R.id.payment_detail_destiny_seat_icon_1);
        _destinySeatIcon2=view.findViewById(R.id.payment_detail_destiny_seat_icon_2);
        _destinySeatIcon3=view.findViewById(R.id.payment_detail_destiny_seat_icon_3);
        _destinySeatIcon4=view.findViewById(R.id.payment_detail_destiny_seat_icon_4);
        _destinyClosingHour=view.findViewById(R.id.payment_detail_destiny_closing_hour);
        _destinyArriveHour=view.findViewById(R.id.payment_detail_destiny_arrive_hour);
        _destinyDuration=view.findViewById(R.id.payment_detail_destiny_duration);
        _couponButton=view.findViewById(R.id.payment_detail_coupon_button);
        _couponText=view.findViewById(R.id.payment_detail_coupon_text);
        _couponTitle=view.findViewById(R.id.payment_detail_coupon_title);
        _couponContainer=view.findViewById(R.id.payment_detail_coupon_container);
        _passengerButton=view.findViewById(R.id.payment_detail_passengers_button);
        _passengerText=view.findViewById(R.id.payment_detail_passengers_text);
        _sumOriginText=view.findViewById(R.id.payment_detail_summary_origin_text);
        _sumOriginPrice=view.findViewById(R.id.payment_detail_summary_origin_price);
        _sumDestinySeparator=view.findViewById(R.id.payment_detail_summary_destiny_separator);
        _sumDestinyContainer=view.findViewById(R.id.payment_detail_summary_destiny_container);
        _sumDestinyText=view.findViewById(R.id.payment_detail_summary_destiny_text);
        _sumDestinyPrice=view.findViewById(R.id.payment_detail_summary_destiny_price);
        _sumServiceSeparator=view.findViewById(R.id.payment_detail_summary_service_separator);
        _sumServiceContainer=view.findViewById(R.id.payment_detail_summary_service_container);
        _sumServiceBonusSeparator=view.findViewById(R.id.payment_detail_summary_service_bonus_separator);
        _sumServiceBonusContainer=view.findViewById(R.id.payment_detail_summary_service_bonus_container);
        _sumRGSeparator=view.findViewById(R.id.payment_detail_summary_rg_separator);
        _sumRGContainer=view.findViewById(R.id.payment_detail_summary_rg_container);
        _sumServicePrice=view.findViewById(R.id.payment_detail_summary_service_price);
        _sumServiceBonusPrice=view.findViewById(R.id.payment_detail_summary_service_bonus_price);
        _sumRGPrice=view.findViewById(R.id.payment_detail_summary_rg_price);
        _sumTotalPrice=view.findViewById(R.id.payment_detail_summary_total_price);
        _detailContentLayout = view.findViewById(R.id.payment_detail_content_layout);
        enterDiscountCouponButton = view.findViewById(R.id.enter_discount_coupon_button);
        specialDiscountCouponContainer = view.findViewById(R.id.payment_detail_summary_special_coupon_container);
        _deloreanDiscountsContainer = view.findViewById(R.id.payment_detail_summary_delorean_discounts_container);
        _checkTyc=view.findViewById(R.id.payment_detail_tyc_check);
        // The check button keeps its checked state as a Boolean tag, starting at false. checkTyC
        // flips the tag and buy and logBuyAnalytics read it.
        _checkTyc.setTag(Boolean.FALSE);
        _email=view.findViewById(R.id.payment_detail_email);
        tycAccept = view.findViewById(R.id.payment_detail_tyc_accept);
        tyc = view.findViewById(R.id.payment_detail_tyc);
        StoredPreferences storedPreferences = new StoredPreferences(getActivity());
        String bufferEmail = storedPreferences.getLastEmailPurchase();
        if (!TextUtils.isNullOrEmpty(bufferEmail)) {
            this._email.setText(bufferEmail);
        }


        viewModel.getPaymentMethodStatus();



    }

    /**
     * The observation is tied to the view lifecycle owner, so it stops delivering updates once the
     * view is destroyed.
     */
    private void setupObserver() {

        // An empty URL is ignored. No URL (the preference failed) hides progress, resumes the
        // paused countdown and shows an error. Otherwise progress and the toolbar are hidden
        // before the browser opens.
        viewModel.getCheckoutProLiveData().observe(getViewLifecycleOwner(), checkoutProUrl -> {
            if (checkoutProUrl == null) {
                ((BuyFlow) _flow).showProgress(false);
                ((BuyFlow) _flow).startTimer();
                UIUtils.showError(this, null, getString(R.string.generic_service_error));
            } else if (!checkoutProUrl.equals("")){
                ((BuyFlow) _flow).showProgress(false);
                super.showToolBar(false);
                openUrl(checkoutProUrl);
            }
        });
    }


    /**
     * Prefers a Custom Tab in the package chosen by the view model. Without one, a plain
     * ACTION_VIEW intent is first pinned to one fixed browser package.
     */
    private void openUrl(String url) {

        String packageName = viewModel.getPackageNameToUse(requireContext());
        if (packageName != null) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(requireContext(), Uri.parse(url));
        } else {
            //In case the device does not have any browser that supports Custom Tabs
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.sec.android.app.sbrowser");
            // resolveActivity gives null when no installed activity matches the pinned intent. In
            // that case the package is cleared so that any app that handles the URL can open it.
            if (intent.resolveActivity(requireContext().getPackageManager()) != null){
                startActivity(intent);
            } else {
                intent.setPackage(null);
                startActivity(intent);
            }
        }
    }


    /**
     * Both the check icon and the accept label call checkTyC, so a tap on either flips acceptance
     * exactly once.
     */
    private void handleOnClick(){

        _continue.setOnClickListener(v -> buy());

        _checkTyc.setOnClickListener(v -> checkTyC());

        tycAccept.setOnClickListener(v -> checkTyC());

        // newInstance declares CloneNotSupportedException, so opening the terms dialog is wrapped.
        // A failure is only logged, and the analytics event is sent either way.
        tyc.setOnClickListener(v -> {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            try {
                TermsConditionsDialog.newInstance().show(transaction, "tyc");
            }catch (CloneNotSupportedException cloneEx){
                AppLog.e(TAG, "Error modal Terms and conditions", cloneEx);
            }
            AnalyticsLog.logEvent(getString(R.string.analytics_event_load_terms_and_conditions), null);
        });

        // Applies whatever is typed in the coupon field against the current presale's promo list.
        _couponButton.setOnClickListener( v ->{
            validateCodigo(_couponText.getText().toString());
        });

    }

    private void checkPreSale(Bundle savedInstanceState, View view) {

        // On restore a saved presale is shown without a server call. The communities flag is
        // cleared so showPreventa rebuilds the spinner from the saved list. With none saved (the
        // request was still pending) it is fetched again.
        if (savedInstanceState != null && savedInstanceState.getParcelable("preventa") != null) {
            this._preventa = savedInstanceState.getParcelable("preventa");
            this._preventaSinDescuento = savedInstanceState.getParcelable("preventaSinDescuento");
            this.communities = savedInstanceState.getParcelableArrayList("comunidades");
            this._communitiesLoaded = false;
            if (_preventa != null) {
                showPreventa();
                _detailContentLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            // On a fresh load the presale is fetched, the keyboard is hidden, the content takes
            // focus and the scroll view jumps to the top, so the summary starts at its head.
            loadPaymentDetails();
            UIUtils.hideSoftKeyboard(getActivity());
            this._detailContentLayout.requestFocus();
            final ScrollView scrollView = view.findViewById(R.id.payment_detail_scroll);
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * With more than one passenger the button opens a dialog listing them; with one or none the
     * button is hidden.
     */
    private void checkPassenger() {
        ArrayList passengers = _flow.getModel().getPasajeros();

        if (passengers.size() > 1) {
            _passengerButton.setOnClickListener(v -> {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                try {
                    PassengersDialog.newInstance(passengers).show(transaction, "passengers");
                }
                catch(CloneNotSupportedException cloneEx){
                    AppLog.e(TAG, "Error modal Passengers", cloneEx);
                }
            });
        }
        else
            _passengerButton.setVisibility(View.GONE);
    }

    /**
     * Phone fields are set up here, where getView returns the view built in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            setupPhone(view);
        }
    }

    /**
     * The starting limit is 10 minus the trimmed area-code length, so an area code "11" leaves 8
     * digits. The spinner and area-code listeners apply the rule again on each change.
     */
    private void setupPhone(View view) {
        setupPhoneCountryPrefixSpinner(view);
        inputPhoneAreaCode = view.findViewById(R.id.inputPhoneAreaCode);
        inputPhoneNumber = view.findViewById(R.id.inputPhoneNumber);
        inputPhoneNumber.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(10 - inputPhoneAreaCode.getText().toString().trim().length()) });
        handleInputPhoneAreaCodeKeyPressed();
    }

    /**
     * Each area-code edit recomputes the limit on the number, because under the AR_PHONE rule the
     * allowed length depends on how long the area code is.
     */
    private void handleInputPhoneAreaCodeKeyPressed() {
        inputPhoneAreaCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
               setupPhoneNumberMaxLength(checkSpinnerSelectedIsAr());
            }
        });
    }

    /**
     * The number is cleared first so existing text never exceeds the new filter. For AR_PHONE the
     * area code and number together hold 10 digits (area code "351" leaves 7); any other entry
     * allows 15 digits whatever the area code.
     */
    private void setupPhoneNumberMaxLength(Boolean isAR) {
        inputPhoneNumber.setText("");
        if(isAR){
            inputPhoneNumber.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(10 - inputPhoneAreaCode.getText().toString().trim().length()) });
        } else {
            inputPhoneNumber.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(15) });
        }
    }

    private boolean checkSpinnerSelectedIsAr() {
        // Exact text comparison of the selected adapter label with AR_PHONE; any other label text
        // counts as a different country.
        return countryCodeAdapter.getItem(spinnerPhoneCountryCode.getSelectedItemPosition()).toString().equals(AR_PHONE);
    }

    /**
     * The spinner is looked up inside the phone layout container, and its entries come from the
     * phone_country_code_array resource.
     */
    private void setupPhoneCountryPrefixSpinner(View view) {
        spinnerPhoneCountryCode = view.findViewById(R.id.layoutPaymentDetailPhone)
                .findViewById(R.id.spinnerPhoneCountryCode);
        countryCodeAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.phone_country_code_array, R.layout.spinner_mask_item);
        countryCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPhoneCountryCode.setAdapter(countryCodeAdapter);
        handleCountryPhoneSpinner();
    }

    private void handleCountryPhoneSpinner() {
        spinnerPhoneCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setupPhoneNumberMaxLength(checkSpinnerSelectedIsAr());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the 15-digit non-AR limit applies.
                setupPhoneNumberMaxLength(false);
            }
        });
    }

    /**
     * Fetches the presale for the current search, together with userCouponInput. Success sets both
     * presale fields, which also drops any community discount, and shows the content. Failure
     * offers Retry, which calls this method again, or Cancel, which ends the flow with
     * CANNOT_GET_PURCHASE_PREVIEW.
     */
    private void loadPaymentDetails(){

        _flow.showProgress(true);

        BusinessModel
                .getInstance(_flow, this.getActivity().getBaseContext())
                .getPreSellInfo(_flow.getModel(), new ModelServiceResponse<PreVenta>() {
                    @Override
                    public void onSuccess(PreVenta preventa) {
                        _preventa = preventa;
                        _preventaSinDescuento = preventa;
                        // Must run before showPreventa, because it may clear userCouponInput,
                        // which the coupon button and the summary row read.
                        setupSpecialDiscount();
                        showPreventa();
                        _detailContentLayout.setVisibility(View.VISIBLE);
                        _flow.showProgress(false);
                    }

                    @Override
                    public void onError(String error) {
                        AppLog.e(TAG, error);
                        _flow.showProgress(false);
                        _retryDialog = new AlertDialogFragment(null,
                                getResources().getString(R.string.payment_detail_failure_message),
                                getResources().getString(R.string.action_retry),
                                (dialog, which) -> loadPaymentDetails(),
                                getResources().getString(R.string.action_cancel),
                                (dialog, which) -> _flow.clean(PurchaseFailedReasons.CANNOT_GET_PURCHASE_PREVIEW),
                                android.R.drawable.ic_dialog_alert);
                        _retryDialog.show(getFragmentManager(), "payment_detail_retry_confirmation");
                    }
                }, this.userCouponInput);
    }


    /**
     * Puts a "Seleccionar" placeholder at position 0, which is why onItemSelected subtracts one.
     * It shows the spinner, its container and the discount text, then sets _communitiesLoaded so
     * showPreventa skips rebuilding.
     */
    private void setUpCommunitiesSpinner(List comunidades){

        ArrayList totalComunidades = new ArrayList<Comunidad>();
        totalComunidades.add(new Comunidad("Seleccionar"));

        totalComunidades.addAll(comunidades);

        ArrayAdapter<Comunidad> adapter = new ArrayAdapter<>(this.getActivity().getBaseContext(),
                R.layout.spinner_mask_item, totalComunidades);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.communitySpinner = this.parentView.findViewById(R.id.payment_detail_community_spinner);
        this.communitySpinner.setAdapter(adapter);
        this.communitySpinner.setOnItemSelectedListener(this);
        this.communitySpinner.setVisibility(View.VISIBLE);

        parentView.findViewById(R.id.payment_detail_community_spinner_container).setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.payment_detail_discount_text).setVisibility(View.VISIBLE);

        this._communitiesLoaded = true;
    }



    private void checkTyC() {

        // The icon is picked from the old tag before the tag is negated, so the order matters.
        // From false the icon becomes check_on and the tag becomes true.
        _checkTyc.setImageResource((boolean)_checkTyc.getTag() ? R.drawable.check_off : R.drawable.check_on);
        _checkTyc.setTag(new Boolean(!(boolean)_checkTyc.getTag()));
    }

    /**
     * Finds the four views of the n-th coupon row by resource name; n = 2 finds
     * payment_detail_summary_coupon_2_container and its siblings. A price of exactly 0.0 hides the
     * row instead of showing a zero discount.
     */
    private void showCoupon(int n, String title, double price) {

        View separator = getView(String.format("payment_detail_summary_coupon_%d_separator", n));
        RelativeLayout container = (RelativeLayout) getView(
                String.format("payment_detail_summary_coupon_%d_container", n));
        TextView text = (TextView) getView(
                String.format("payment_detail_summary_coupon_%d_text", n));
        TextView priceText= (TextView) getView(
                String.format("payment_detail_summary_coupon_%d_price", n));

        if (price != 0.0) {
            separator.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            text.setText(title);
            priceText.setText(formatPrice(price));
        }
        else {
            separator.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the n-th coupon row's separator and container, using the same name scheme as
     * showCoupon. showPreventa calls it for rows 1 to 3 before drawing one.
     */
    private void hideCoupon(int n) {

        View separator = getView(String.format("payment_detail_summary_coupon_%d_separator", n));
        RelativeLayout container = (RelativeLayout) getView(
                String.format("payment_detail_summary_coupon_%d_container", n));
        TextView text = (TextView) getView(
                String.format("payment_detail_summary_coupon_%d_text", n));
        TextView priceText= (TextView) getView(
                String.format("payment_detail_summary_coupon_%d_price", n));

        {
            separator.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
    }

    /**
     * A name-based lookup beside Fragment.getView(). It resolves the id with getIdentifier in the
     * app's own package, then searches parentView for it.
     */
    private View getView(String name) {
        Resources res = getResources();
        int resID = res.getIdentifier(name, "id", this.getActivity().
                getBaseContext().getApplicationInfo().packageName);
        return this.parentView.findViewById(resID);
    }

    /**
     * Sends the code along with the current presale's promo list. On success the coupon button is
     * hidden and the field disabled, so no further code can be entered there. On error only a
     * message is shown and the presale stays unchanged.
     */
    private void validateCodigo(String code) {

        _flow.showProgress(true);

        BusinessModel
                .getInstance(_flow, this.getActivity().getBaseContext())
                .aplicarCodigo(_flow.getModel(), _preventa.getPromo(), code, new ModelServiceResponse<PreVenta>() {
                    @Override
                    public void onSuccess(PreVenta preventa) {
                        // The promo is kept when a community discount is later reset.
                        _preventa = preventa;
                        _preventaSinDescuento = preventa;
                        _couponButton.setVisibility(View.GONE);
                        _couponText.setEnabled(false);
                        showPreventa();
                        _flow.showProgress(false);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        UIUtils.showError(PaymentDetailFragment.this, null, getString(R.string.payment_detail_coupon_error));
                        _flow.showProgress(false);
                    }
                });
    }

    private void setupSpecialDiscount() {
        // True only when the coupon state equals "validado", ignoring case. Otherwise the entered
        // code is forgotten, so the next reload sends an empty code and the button returns to its
        // default label. getCoupon() must be non-null here.
        isValidSpecialCoupon = _preventa.getCoupon().getState().equalsIgnoreCase("validado");
        if (!isValidSpecialCoupon) {
            userCouponInput = "";
        }
    }

    /**
     * Does nothing while _preventa is null. It can run repeatedly: discount rows, seat slots and
     * the Delorean list are reset or overwritten on each pass. It reads the selected trips, seats
     * and passengers from the flow's SearchModel.
     */
    private void showPreventa() {
        if (_preventa != null) {
            MainApplication app = (MainApplication)getActivity().getApplication();
            SearchModel search = _flow.getModel();

            // origin
            _originDate.setText(DateUtils.formatDate(search.getSelectedArrive().getSale()));
            _originFrom.setText(search.get_origin().getDescripcion());
            _originTo.setText(search.get_destiny().getDescripcion());
            // A cached logo bitmap is shown in place of the company name; when there is none, the
            // name text is shown instead.
            Bitmap image = app.getServiceImage(search.getSelectedArrive().getURLLogo());

            if (image == null) {
                _originCompanyName.setText(search.getSelectedArrive().getCompanyName());
                _originImg.setVisibility(View.GONE);
                _originCompanyName.setVisibility(View.VISIBLE);
            }
            else {
                _originImg.setImageBitmap(image);
                _originImg.setVisibility(View.VISIBLE);
                _originCompanyName.setVisibility(View.GONE);
            }
            _originClosingHour.setText(DateUtils.formatHours(search.getSelectedArrive().getSale()));
            _originArriveHour.setText(DateUtils.formatHours(search.getSelectedArrive().getLlega()));
            _originDuration.setText(search.getSelectedArrive().getDuracion());
            _originQuality.setText(search.getSelectedArrive().getSeatQualityDescription());
            List seats = search.get_blockedSeatsGoing().getSeats();

            // Falls through from the seat count down to 1, filling and showing those slots; 3
            // seats sets slots 3, 2 and 1. A count above 4 matches no case.
            switch (seats.size()) {
                case 4:
                    _originSeat4.setText((CharSequence)seats.get(3));
                    _originSeat4.setVisibility(View.VISIBLE);
                    _originSeatIcon4.setVisibility(View.VISIBLE);
                case 3:
                    _originSeat3.setText((CharSequence)seats.get(2));
                    _originSeat3.setVisibility(View.VISIBLE);
                    _originSeatIcon3.setVisibility(View.VISIBLE);
                case 2:
                    _originSeat2.setText((CharSequence)seats.get(1));
                    _originSeat2.setVisibility(View.VISIBLE);
                    _originSeatIcon2.setVisibility(View.VISIBLE);
                case 1:
                    _originSeat1.setText((CharSequence)seats.get(0));
                    _originSeat1.setVisibility(View.VISIBLE);
                    _originSeatIcon1.setVisibility(View.VISIBLE);
            }

            // A second fall-through hides the slots above the count, so 2 seats hides slots 3 and
            // 4 and 4 seats hides none.
            switch (seats.size()) {
                case 1:
                    _originSeatIcon2.setVisibility(View.GONE);
                    _originSeat2.setVisibility(View.GONE);
                case 2:
                    _originSeatIcon3.setVisibility(View.GONE);
                    _originSeat3.setVisibility(View.GONE);
                case 3:
                    _originSeatIcon4.setVisibility(View.GONE);
                    _originSeat4.setVisibility(View.GONE);
            }

            // The last shown seat is aligned to the parent's right edge, so the row ends at the
            // right side.
            switch (seats.size()) {
                case 1:
                    setAlignParentRight(_originSeat1);
                    break;
                case 2:
                    setAlignParentRight(_originSeat2);
                    break;
                case 3:
                    setAlignParentRight(_originSeat3);
                    break;
                case 4:
                    setAlignParentRight(_originSeat4);
                    break;
            }

            // return
            if (search.getSelectedReturn() != null) {
                _destinyDate.setText(DateUtils.formatDate(search.getSelectedReturn().getSale()));
                _destinyFrom.setText(search.get_destiny().getDescripcion());
                _destinyTo.setText(search.get_origin().getDescripcion());
                Bitmap imageReturn = app.getServiceImage(search.getSelectedReturn().getURLLogo());

                if (imageReturn == null) {
                    _destinyCompanyName.setText(search.getSelectedReturn().getCompanyName());
                    _destinyImg.setVisibility(View.GONE);
                    _destinyCompanyName.setVisibility(View.VISIBLE);
                }
                else {
                    _destinyImg.setImageBitmap(imageReturn);
                    _destinyImg.setVisibility(View.VISIBLE);
                    _destinyCompanyName.setVisibility(View.GONE);
                }

                _destinyClosingHour.setText(DateUtils.formatHours(search.getSelectedReturn().getSale()));
                _destinyArriveHour.setText(DateUtils.formatHours(search.getSelectedReturn().getLlega()));
                _destinyDuration.setText(search.getSelectedReturn().getDuracion());
                _destinyQuality.setText(search.getSelectedReturn().getSeatQualityDescription());
                seats = search.get_blockedSeatsReturn().getSeats();

                switch (seats.size()) {
                    case 4:
                        _destinySeat4.setText((CharSequence)seats.get(3));
                        _destinySeat4.setVisibility(View.VISIBLE);
                        _destinySeatIcon4.setVisibility(View.VISIBLE);
                    case 3:
                        _destinySeat3.setText((CharSequence)seats.get(2));
                        _destinySeat3.setVisibility(View.VISIBLE);
                        _destinySeatIcon3.setVisibility(View.VISIBLE);
                    case 2:
                        _destinySeat2.setText((CharSequence)seats.get(1));
                        _destinySeat2.setVisibility(View.VISIBLE);
                        _destinySeatIcon2.setVisibility(View.VISIBLE);
                    case 1:
                        _destinySeat1.setText((CharSequence)seats.get(0));
                        _destinySeat1.setVisibility(View.VISIBLE);
                        _destinySeatIcon1.setVisibility(View.VISIBLE);
                }

                switch (seats.size()) {
                    case 1:
                        _destinySeatIcon2.setVisibility(View.GONE);
                        _destinySeat2.setVisibility(View.GONE);
                    case 2:
                        _destinySeatIcon3.setVisibility(View.GONE);
                        _destinySeat3.setVisibility(View.GONE);
                    case 3:
                        _destinySeatIcon4.setVisibility(View.GONE);
                        _destinySeat4.setVisibility(View.GONE);
                }

                switch (seats.size()) {
                    case 1:
                        setAlignParentRight(_destinySeat1);
                        break;
                    case 2:
                        setAlignParentRight(_destinySeat2);
                        break;
                    case 3:
                        setAlignParentRight(_destinySeat3);
                        break;
                    case 4:
                        setAlignParentRight(_destinySeat4);
                        break;
                }
            } else {
                _destinyContainer.setVisibility(View.GONE);
                _destinyTitle.setVisibility(View.GONE);
            }

            // coupon / passengers
            if (_preventa != null && _preventa.getPromo() != null && _preventa.getPromo().size() > 0 && ((TarifaPromo) _preventa.getPromo().get(0)).getId() != 0) {
                _couponContainer.setVisibility(View.VISIBLE);
                _couponTitle.setVisibility(View.VISIBLE);
            } else {
                _couponContainer.setVisibility(View.GONE);
                _couponTitle.setVisibility(View.GONE);
            }

            // Only the first nonzero discount is shown, in this order: per person in slot 3, promo
            // value in slot 2, quantity in slot 1. Rows of an earlier draw are hidden first.
            hideCoupon(1);
            hideCoupon(2);
            hideCoupon(3);
            if (_preventa.getTarifa().getDescuentoPersona() != 0.0) {
                showCoupon(3, "Descuento",
                        _preventa.getTarifa().getDescuentoPersona());
            }
            else if (_preventa.getTarifa().getDescuentoPromoValor() != 0.0) {
                String descuento = String.format("%s %s", getResources().
                        getString(R.string.payment_detail_discount_code), "");

                showCoupon(2, descuento, _preventa != null ? _preventa.getTarifa().getDescuentoPromoValor() : 0.0);
            }
            else if (_preventa.getTarifa().getDescuentoCantidad() != 0.0) {
                String descuento = String.format("%s %s", getResources().
                        getString(R.string.payment_detail_discount_quantity), "");

                showCoupon(1, descuento, _preventa != null ? _preventa.getTarifa().getDescuentoCantidad() : 0.0);
            }
            else {
                hideCoupon(3);
            }

            // Runs on every redraw, so the coupon button listener, its label and the community
            // spinner state follow the latest presale.
            setupSpecialDiscountButton();
            _couponTitle.setText(getResources().getString(R.string.payment_detail_add_coupon));
            List<Pasajero> passengers = search.getPasajeros();
            StringBuilder sB = new StringBuilder();
            boolean first = true;

            // Names are joined as name, space, surname. Each passenger after the first is preceded
            // by ", ", so there is no trailing separator.
            for (Pasajero pas : passengers) {
                if (first)
                    first = false;
                else
                    sB.append(", ");
                sB.append(pas.getNombre());
                sB.append(' ');
                sB.append(pas.getApellido());
            }

            _passengerText.setText(sB.toString());

            // update summary
            if (_preventa == null) {
                _sumOriginPrice.setText("$-");
                _sumOriginText.setText("Información no disponible");
            }
            else {
                // The label uses the ticket quantity, so 3 gives "3 Pasajes Ida"; a quantity of 1
                // or less uses the singular text.
                if (search.get_ticketQuantity() > 1)
                    _sumOriginText.setText(String.format("%s Pasajes Ida", search.get_ticketQuantity()));
                else
                    _sumOriginText.setText("1 Pasaje Ida");
                _sumOriginPrice.setText(formatPrice(this._preventa.getTarifa().getValorPasajesIda()));
            }

            // The return price row appears only when a return trip is selected.
            if (_preventa != null && _flow.getModel().getSelectedReturn() != null) {
                _sumDestinySeparator.setVisibility(View.VISIBLE);
                _sumDestinyContainer.setVisibility(View.VISIBLE);
                if (search.get_ticketQuantity() > 1)
                    _sumDestinyText.setText(String.format("%s Pasajes Vuelta", search.get_ticketQuantity()));
                else
                    _sumDestinyText.setText("1 Pasaje Vuelta");
                _sumDestinyPrice.setText(formatPrice(this._preventa.getTarifa().getValorPasajesVta()));
            }
            else {
                _sumDestinySeparator.setVisibility(View.GONE);
                _sumDestinyContainer.setVisibility(View.GONE);
            }

            // Each optional charge row (RG3819, transaction charge, bonus charge) shows its
            // amount. The row and its separator are hidden when the amount is exactly 0.0.
            double currentPrice = 0.0;
            currentPrice += _preventa != null ? _preventa.getTarifa().getRG3819() : 0.0;
            _sumRGPrice.setText(formatPrice(currentPrice));

            if (currentPrice == 0.0) {
                _sumRGContainer.setVisibility(View.GONE);
                _sumRGSeparator.setVisibility(View.GONE);
            }
            else {
                _sumRGContainer.setVisibility(View.VISIBLE);
                _sumRGSeparator.setVisibility(View.VISIBLE);
            }

            currentPrice = 0.0;
            currentPrice += _preventa != null ? _preventa.getTarifa().getCargoPorTransaccion() : 0.0;
            _sumServicePrice.setText(formatPrice(currentPrice));

            if (currentPrice == 0.0) {
                _sumServiceContainer.setVisibility(View.GONE);
                _sumServiceSeparator.setVisibility(View.GONE);
            }
            else {
                _sumServiceContainer.setVisibility(View.VISIBLE);
                _sumServiceSeparator.setVisibility(View.VISIBLE);
            }

            currentPrice = 0.0;
            currentPrice += _preventa != null ? _preventa.getTarifa().getCargoBonificado() : 0.0;
            _sumServiceBonusPrice.setText(formatPrice(currentPrice));

            if (currentPrice == 0.0) {
                _sumServiceBonusContainer.setVisibility(View.GONE);
                _sumServiceBonusSeparator.setVisibility(View.GONE);
            }
            else {
                _sumServiceBonusContainer.setVisibility(View.VISIBLE);
                _sumServiceBonusSeparator.setVisibility(View.VISIBLE);
            }

            double descuentoEspecial = _preventa != null ? _preventa.getTarifa().getDescuentoEspecial(): 0.0;
            // The total comes straight from the tarifa rather than being summed from the rows
            // above. Continue stays disabled unless the total is above zero.
            _totalPrice = 0.0 + (_preventa != null ? _preventa.getTarifa().getTotal() : 0.0);
            if (_totalPrice > 0.0) {
                _continue.setEnabled(true);
            } else _continue.setEnabled(false);
            _sumTotalPrice.setText(formatPrice(_totalPrice));

            // The spinner is built once, from the presale's communities when present, otherwise
            // from a list restored from saved state. _communitiesLoaded blocks later rebuilds.
            if(_preventa.getComunidades() != null && _preventa.getComunidades().size() > 0 && !this._communitiesLoaded){
                this.communities = _preventa.getComunidades();
                setUpCommunitiesSpinner(this.communities);
            }
            else if(this.communities != null && this.communities.size() > 0 && !this._communitiesLoaded){
                setUpCommunitiesSpinner(this.communities);
            }
            //Show Delorean Discounts

            _deloreanDiscountsContainer.removeAllViews();


            // The container was cleared just before, so a redraw adds rows afresh instead of
            // adding duplicates. Each DescuentoDelorean gets one inflated row.
            if(_preventa.getDescuentosDelorean() != null && _preventa.getDescuentosDelorean().size() > 0){

                for (int x = 0; x < _preventa.getDescuentosDelorean().size(); x++) {

                    View discountView = this.getDeloreanDiscountView((DescuentoDelorean) _preventa.getDescuentosDelorean().get(x));

                    _deloreanDiscountsContainer.addView(discountView);
                }

                _deloreanDiscountsContainer.setVisibility(View.VISIBLE);
            }
            else _deloreanDiscountsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog callback stores the entered code and reloads the presale, which runs
     * setupSpecialDiscount and then this method again. The button shows the code only when the
     * coupon is enabled and validated; otherwise it shows the default label.
     */
    private void setupSpecialDiscountButton() {

        enterDiscountCouponButton.setOnClickListener(v -> {
            FragmentManager fragmentManager = getFragmentManager();

            if (null != fragmentManager) {

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                DiscountCouponDialog discountCouponDialog = new DiscountCouponDialog(couponCode -> {
                    this.userCouponInput = couponCode;
                    this.loadPaymentDetails();
                }, this.userCouponInput);
                discountCouponDialog.show(transaction, "discount_coupon_dialog");
            }
        });

        // The server message is shown as a toast on each redraw while the coupon carries one.
        if (_preventa.getCoupon() != null && !TextUtils.isNullOrEmpty(_preventa.getCoupon().getMessage())) {
            Toast.makeText(getActivity(),
                    "" + _preventa.getCoupon().getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        if (_preventa.getCoupon() != null && _preventa.getCoupon().isEnable()) {
            parentView.findViewById(R.id.payment_detail_discount_text).setVisibility(View.VISIBLE);
            enterDiscountCouponButton.setVisibility(View.VISIBLE);

            if (!TextUtils.isNullOrEmpty(this.userCouponInput) && this.isValidSpecialCoupon) {
                setSpecialCouponDiscountSummary(true);
                enterDiscountCouponButton.setText(this.userCouponInput);
            } else {
                enterDiscountCouponButton.setText(R.string.payment_detail_enter_discount_coupon_label);
                setSpecialCouponDiscountSummary(false);
            }
        } else {
            setSpecialCouponDiscountSummary(false);
        }

        if (communitySpinner != null && _preventa.getCoupon() != null) {

            // While the coupon is validated the community spinner is set to the placeholder,
            // hidden, detached from this listener and made unclickable, so no community can be
            // chosen. In any other state it is reattached and shown.
            if (_preventa.getCoupon().getState().equalsIgnoreCase("validado")) {
                communitySpinner.setVisibility(View.GONE);
                communitySpinner.setSelection(0);
                communitySpinner.setOnItemSelectedListener(null);
                communitySpinner.setClickable(false);
            } else {
                communitySpinner.setClickable(true);
                communitySpinner.setOnItemSelectedListener(this);
                communitySpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the special coupon row only when asked and when a code exists. The label gets the
     * code, and the amount comes from the tarifa's special discount. It uses Fragment.getView(),
     * so the view must exist.
     */
    private void setSpecialCouponDiscountSummary(Boolean show) {
        if (!show) {
            specialDiscountCouponContainer.setVisibility(View.GONE);
            return;
        }

        if (getView() != null && !TextUtils.isNullOrEmpty(this.userCouponInput)) {

            ((TextView)getView().findViewById(R.id.payment_detail_summary_special_coupon_label)).
                    setText(String.format(this.requireActivity().getString(R.string.placeholder_payment_detail_summary_special_coupon_discount_subtitle), this.userCouponInput));

            ((TextView)getView().findViewById(R.id.payment_detail_summary_special_coupon_discount))
                    .setText(formatPrice(this._preventa.getTarifa().getDescuentoEspecial()));
            specialDiscountCouponContainer.setVisibility(View.VISIBLE);
        } else {
            specialDiscountCouponContainer.setVisibility(View.GONE);
        }
    }

    private View getDeloreanDiscountView(DescuentoDelorean descuentoDelorean){

        // Inflated without a parent; the row gets its layout params from the container when it is
        // added.
        LinearLayout discountsItem = (LinearLayout) _inflater.inflate(R.layout.delorean_discount_item, null);

        ((TextView)discountsItem.findViewById(R.id.delorean_discount_text)).setText(descuentoDelorean.getName());

        ((TextView)discountsItem.findViewById(R.id.delorean_discount_value))
                .setText(formatPrice(descuentoDelorean.getValue().doubleValue()));

        return discountsItem;
    }

    /**
     * Changes the existing params in place. The view must sit in a RelativeLayout, or the cast
     * fails.
     */
    private void setAlignParentRight(TextView textView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textView.setLayoutParams(params);
    }

    /**
     * Puts the sign before the currency symbol, so 12.5 gives "$ 12.50" and -3 gives "-$ 3.00".
     * String.format uses the default locale here, so the decimal separator follows the device.
     */
    private String formatPrice(double price) {
        if (price >= 0)
            return String.format("$ %.2f", price);
        else
            return String.format("-$ %.2f", Math.abs(price));
    }

    /**
     * Checks run in order: terms, then email, area code and number. The first failure shows its
     * error and stops. Then email and phone go to preferences and the flow model, analytics are
     * logged, progress is shown and the view model registers the presale with the agency name and
     * _totalPrice.
     */
    private void buy(){
        String phoneAreaCode = inputPhoneAreaCode.getText().toString();
        String phoneNumber = inputPhoneNumber.getText().toString();

        if (!(boolean) _checkTyc.getTag()) {
            UIUtils.showError(this, null, getString(R.string.payment_detail_accept_tyc_error));
            return;
        }

        if (_email.getText() == null || !EmailValidator.validate(_email.getText().toString())) {
            UIUtils.showError(this, null, getString(R.string.payment_detail_email_error));
            return;
        }

        if (!isValidPhoneAreaCode(phoneAreaCode)) {
            UIUtils.showError(this, null, getString(R.string.payment_detail_phone_area_code_error));
            return;
        }

        if (!isValidPhoneNumber(phoneNumber)) {
            UIUtils.showError(this, null, getString(R.string.payment_detail_phone_number_error));
            return;
        }

        String bufferEmail = _email.getText().toString();
        String bufferPhone = getPhoneNumber(phoneAreaCode, phoneNumber);

        if (this.getActivity() != null) {
            StoredPreferences storedPreferences = new StoredPreferences(this.getActivity());
            storedPreferences.setLastEmailPurchase(bufferEmail);
            storedPreferences.setLastPhonePurchase(bufferPhone);
        }

        _flow.getModel().setClientEmail(bufferEmail);
        _flow.getModel().setClientPhone(bufferPhone);
        this.logBuyAnalytics(bufferEmail);

        _flow.showProgress(true);

        viewModel.registerPreSaleData(((MainApplication) this.getActivity().getApplication()).getEnvironmentManager().getResourceString(EnvironmentVariables.AgencyName), _totalPrice);
    }

    /**
     * Keeps the label from one character before "(". For "Argentina (54)" with area code 11 and
     * number 12345678 this gives " (54) 11 12345678", with a leading space. The label must contain
     * "(" after its first character.
     */
    private String getPhoneNumber(String areaCode, String number) {
        return countryCodeAdapter.getItem(spinnerPhoneCountryCode.getSelectedItemPosition()).toString().
                substring(countryCodeAdapter.getItem(spinnerPhoneCountryCode.getSelectedItemPosition()).toString().indexOf("(") - 1)
                + " " + areaCode + " " + number;
    }

    private boolean isValidPhoneAreaCode(String areaCode) {
        // Accepts 1 to 6 digits. Empty input fails the length check even though the pattern alone
        // would match it.
        if (areaCode.length() > 0 && areaCode.length() <= 6 &&  areaCode.matches("^[0-9]*$")) {
            return true;
        }
        return false;
    }

    private boolean isValidPhoneNumber(String phoneNumber) {
        // Accepts 6 to 16 digits, so a 5-digit number fails. The input filters already cap the
        // length at 15 or less.
        if (phoneNumber.length() > 5 && phoneNumber.length() <= 16 &&  phoneNumber.matches("^[0-9]*$")) {
            return true;
        }
        return false;
    }

    /**
     * Logs the total, the email and the terms flag with the continue-click event.
     */
    private void logBuyAnalytics(String email) {
        Bundle bundle = new Bundle();
        bundle.putDouble("amount", _totalPrice);
        bundle.putString("email", email);
        bundle.putBoolean("accept_tyc", (boolean)_checkTyc.getTag());
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_purchase_detail_continue), bundle);
    }

    /**
     * Closes the retry dialog if it is showing, then always lets the timer finish.
     */
    @Override
    public boolean canFinishTimer() {
        if (this._retryDialog != null && this._retryDialog.isShowing())
            this._retryDialog.dismiss();
        return true;
    }

    /**
     * No action; returning to the placeholder is handled at position 0 in onItemSelected.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
