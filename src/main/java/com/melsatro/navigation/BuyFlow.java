/*
 * Runs the ticket purchase wizard: each goNext overload stores a screen's choices in a
 * SearchModel, sets its step number (0 search, 2 outbound services, 3 outbound seats, 4 return
 * services, 5 return seats, 6 payment data, 7 payment detail, 8 card payment) and shows the next
 * fragment through NavigationManager. setTitle reads the step to build the nav bar and to start or
 * stop a ten-minute CountDownTimer that resets the purchase when it runs out. As a Parcelable it
 * saves the model to StoredPreferences and only timer state to the parcel; a restored instance
 * needs setNavigation before anything using _nav.
 */
package com.melsatro.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.facebook.appevents.AppEventsLogger;
import com.melsatro.R;
import com.melsatro.db.StoredPreferences;
import com.melsatro.entities.AppSaleStatus;
import com.melsatro.entities.BloqueoDatos;
import com.melsatro.entities.Offer;
import com.melsatro.entities.Parada;
import com.melsatro.entities.SearchModel;
import com.melsatro.entities.SearchResult;
import com.melsatro.entities.ServiceSeats;
import com.melsatro.entities.enums.PurchaseFailedReasons;
import com.melsatro.model.BusinessModel;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.view.fragments.BaseFragment;
import com.melsatro.view.fragments.ErrorFragment;
import com.melsatro.view.fragments.OffersDetailFragment;
import com.melsatro.view.fragments.OutOfServiceFragment;
import com.melsatro.view.fragments.SeatSelectionFragment;
import com.melsatro.view.fragments.paymentdata.PaymentDataFragment;
import com.melsatro.view.fragments.paymentdata.PaymentDetailFragment;
import com.melsatro.view.fragments.search.SearchFragment;
import com.melsatro.view.fragments.search.TicketSelectionFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyFlow implements BaseFlow, Parcelable {
    private SearchModel _model;
    private NavigationManager _nav;
    /**
     * Milliseconds left on the purchase countdown, kept between ticks so a restarted timer can
     * resume.
     */
    private long _timerUpdate;
    /**
     * Wall-clock time in ms of the last countdown tick; 0 means the countdown has not run since it
     * was last zeroed, which startTimer uses to choose ten minutes over a one-second finish.
     */
    private long _timerLastStartDate;

    /**
     * Null whenever no countdown is running.
     */
    private CountDownTimer _timer;

    private boolean _pendingFinishCall;
    /**
     * Set by pauseTimer; while true, setTitle hides the timer and does not restart it.
     */
    private boolean _isTimerPaused = false;
    private boolean _reducedBundlePersist = false;

    @Override
    public boolean getReducedBundlePersist() {
        return _reducedBundlePersist;
    }

    /**
     * Reads the parcel in the exact order writeToParcel writes it: two longs, then two bytes. If
     * AppLog.BaseContext is null, _model stays null.
     */
    protected BuyFlow(Parcel in) {

        // _nav is attached only later (setNavigation), so the model that writeToParcel stored is
        // read back through the application context.
        if(AppLog.BaseContext != null) {
            StoredPreferences prefs = new StoredPreferences(AppLog.BaseContext.getApplicationContext());
            _model = prefs.getSearchModel();
        }

        _timerUpdate = in.readLong();
        _timerLastStartDate = in.readLong();
        _pendingFinishCall = in.readByte() != 0;
        _isTimerPaused = in.readByte() != 0;
    }

    /**
     * Zero time fields mean the first startTimer grants the full ten minutes.
     */
    public BuyFlow(NavigationManager nav) {
        _nav = nav;
        _timerUpdate = 0;
        _timerLastStartDate = 0;
        _pendingFinishCall = false;
    }

    /**
     * Jumps to the card payment step, 8, with the model last saved to StoredPreferences, replacing
     * any model held in memory.
     */
    public void initPayment(Context context) {
        StoredPreferences prefs = new StoredPreferences(context.getApplicationContext());
        _model = prefs.getSearchModel();

        getModel().set_currentStep(8);
    }

    /**
     * Starts a fresh model that keeps the offer; a non-null offer opens its detail screen, a null
     * one the search screen, and both set step 0.
     */
    public void init(Offer offer) {
        _model = new SearchModel();
        if (offer != null) {
            _model.setOffer(offer);
            _nav.go(this, new OffersDetailFragment());
            _model.set_currentStep(0);
        } else {
            _model.setOffer(offer);
            _nav.go(this, new SearchFragment());
            _model.set_currentStep(0);
        }
    }

    /**
     * Starts a new search at step 0 and clears the pause flag, but leaves the countdown fields as
     * they are.
     */
    public void init() {
        _isTimerPaused = false;
        _model = new SearchModel();
        _nav.go(this, new SearchFragment());
        _model.set_currentStep(0);
        AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_search_home), null);
    }

    /**
     * Same model reset as init() without navigating, logging or touching the timer.
     */
    public void clearModel() {
        _model = new SearchModel();
        _model.set_currentStep(0);
    }

    /**
     * Stops the countdown through cancelTimer, which also zeroes its remaining time so the next
     * start grants the full ten minutes.
     */
    @Override
    public void clean() {
        // Leaving for another flow: the timer stops and the history empties, with no new search.
        cancelTimer();
        _nav.cleanBuyProcess(false);
    }

    /**
     * Records the abandonment reason, then restarts at a new search through clean(false).
     */
    public void clean(PurchaseFailedReasons reason) {
        logPurchaseFailed(reason);
        clean(false);
    }

    /**
     * Stops the countdown without zeroing _timerUpdate or _timerLastStartDate, so unless
     * cancelTimer runs first (as setTitle does on steps 0 to 4) a later startTimer measures from
     * the last tick: 300000 ms left at a tick 400000 ms ago gives -100000 and a one-second run.
     * Then true opens the trips flow and false starts a new search.
     */
    public void clean(boolean isOnlyOneWayPurchase) {
        _isTimerPaused = false;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        // cleanBuyProcess gets false here and true when the timer expires.
        boolean startIn = false;
        _nav.cleanBuyProcess(startIn);

        if (isOnlyOneWayPurchase)
            _nav.createTripsFlow();
        else
            init();
    }

    public void logPurchaseFailed(PurchaseFailedReasons reason) {

        // The logger is built from the current fragment's activity, so that fragment must be
        // attached; String.valueOf turns a null reason into "null".
        AppEventsLogger logger = AppEventsLogger.newLogger(_nav.getCurrentFragment().getActivity());
        {
            Bundle params = new Bundle();
            params.putString("purchase_abandoned_reason", String.valueOf(reason))
            ;
            logger.logEvent("purchase_abandoned", params);
        }
    }

    public SearchModel getModel() {
        return _model;
    }

    /**
     * Shows the error screen without changing the step number.
     */
    public void showError(String title, String message) {
        ErrorFragment frag = new ErrorFragment();
        frag.loadMessage(message, title);
        _nav.go(this, frag);
    }

    public void goNext(Parada origin, Parada destiny, Calendar arrivalDate, Calendar returnDate, int ticketCount) {
        // -1 marks no offer, so the model's offer id is left as it was.
        goNext(origin, destiny, arrivalDate, returnDate, ticketCount, -1, null, null, null);
    }

    /**
     * Stores the search criteria and moves to outbound service selection, step 2.
     */
    public void goNext(Parada origin, Parada destiny, Calendar arrivalDate, Calendar returnDate, int ticketCount, long offerid, String carrierId, String qualityCode, List services) {

        // Checked before set_returnDate overwrites the old date: when a round trip becomes
        // one-way, the chosen return service and its seats are dropped.
        if (_model.get_returnDate() != null && returnDate == null) {
            _model.setSelectedReturn(null);
            _model.set_seatsReturn(null);
        }

        // Each new search drops the session id.
        _model.setSessionId(null);
        _model.set_origin(origin);
        _model.set_destiny(destiny);
        _model.set_arriveDate(arrivalDate);
        _model.set_returnDate(returnDate);
        _model.set_ticketQuantity(ticketCount);

        if (offerid != -1) {
            _model.set_offerId(offerid);
        }

        // Carrier, quality code and services are overwritten even when null, unlike the offer id.
        _model.set_carrierId(carrierId);
        _model.set_qualityCode(qualityCode);
        _model.set_services(services);

        _nav.go(this, new TicketSelectionFragment());
        _model.set_currentStep(2);
        AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_services_go), null);
        // Runs with the step now 2, so both selected services and the passengers are cleared.
        cleanUpCurrentStep();
    }

    /**
     * Clears data chosen on or after the current step: at step 2 or below both selected services
     * and the passengers, at step 3 only the passengers, from step 4 nothing.
     */
    private void cleanUpCurrentStep() {
        if (_model.get_currentStep() <= 2) {
            _model.setSelectedArrive(null);
            _model.setSelectedReturn(null);
        }
        if (_model.get_currentStep() <= 3) {
            _model.setPasajeros(null);
        }
    }

    // ////////////////////////////////////////////////////////////////Cuando no hay servicio

    public void goNext(AppSaleStatus appSaleStatus) {
        // The status reaches OutOfServiceFragment through extra arguments under the key
        // "appSaleStatus"; the step number is left unchanged.
        Map extraArgs = new HashMap();
        extraArgs.put("appSaleStatus", appSaleStatus);
        _nav.go(this, new OutOfServiceFragment(), null, true, extraArgs);
        AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_services_out_of_service), null);
    }

    /**
     * At step 2 the result is the outbound service, otherwise the return one; replacing an earlier
     * pick flags the result with setPreviousSelectionChanged.
     */
    public void goNext(SearchResult result) {
        if (_model.get_currentStep() == 2) {
            if (_model.getSelectedArrive() != null)
                result.setPreviousSelectionChanged(true);

            _model.setSelectedArrive(result);
        } else {
            if (_model.getSelectedReturn() != null)
                result.setPreviousSelectionChanged(true);
            _model.setSelectedReturn(result);
        }
        // A round trip picked at step 2 goes on to return services, step 4; otherwise, including
        // after the return pick at step 4, it goes to outbound seats, step 3.
        if (_model.get_currentStep() == 2 && _model.get_returnDate() != null) {
            _model.set_currentStep(4);
            AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_services_return), null);
            _nav.go(this, new TicketSelectionFragment());
        } else {
            _model.set_currentStep(3);
            AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_seats_go), null);
            _nav.go(this, new SeatSelectionFragment());
        }
        // Uses the new step: at 4 nothing is cleared and at 3 only the passengers, so the services
        // just picked stay.
        cleanUpCurrentStep();
    }

    /**
     * Outbound seats are saved, keyed by the outbound service id, only at step 3 with a return
     * service selected; seats passed at step 5 or in a one-way trip are not written to the model
     * here. A null bloqueoResponse keeps the earlier lock data.
     */
    public void goNext(List selectedSeats, BloqueoDatos bloqueoResponse) {
        if (_model.get_currentStep() == 3 && _model.getSelectedReturn() != null)
            _model.set_seatsGoing(new ServiceSeats(String.valueOf(_model.getSelectedArrive().getId()), selectedSeats));
        if (bloqueoResponse != null)
            _model.setBloqueoDatos(bloqueoResponse);
        // A round trip at step 3 goes to return seats, step 5; anything else goes to payment data,
        // step 6, where the cleanup below clears nothing.
        if (_model.get_currentStep() == 3 && _model.get_returnDate() != null) {
            _model.set_currentStep(5);
            AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_seats_back), null);
            _nav.go(this, new SeatSelectionFragment());
        } else {
            _model.set_currentStep(6);
            AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_passengers_data), null);
            _nav.go(this, new PaymentDataFragment());
        }
        cleanUpCurrentStep();
    }

    /**
     * Stores the passengers and moves to purchase detail, step 7; no cleanup runs.
     */
    public void goNext(ArrayList passengers) {
        _model.set_currentStep(7);
        _model.setPasajeros(passengers);
        AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_purchase_detail), null);
        _nav.go(this, new PaymentDetailFragment());
    }

    @Override
    public String getFlowName() {
        return "buyFlow";
    }

    /**
     * Logs a back event for steps 2 to 8, with an empty Bundle, while steps 0 and 1 log nothing;
     * then the model steps back. No navigation happens here.
     */
    @Override
    public void onBackPressed() {
        String analyticsEvent = null;

        switch (_model.get_currentStep()) {
            case 2:
                analyticsEvent = _nav._activity.getString(R.string.analytics_event_back_from_services_go);
                break;
            case 3:
                analyticsEvent = _nav._activity.getString(R.string.analytics_event_back_from_services_seats_go);
                break;
            case 4:
                analyticsEvent = _nav._activity.getString(R.string.analytics_event_back_from_services_back);
                break;
            case 5:
                analyticsEvent = _nav._activity.getString(R.string.analytics_event_back_from_services_seats_back);
                break;
            case 6:
                analyticsEvent = _nav._activity.getString(R.string.analytics_event_back_from_payment_data);
                break;
            case 7:
                analyticsEvent = _nav._activity.getString(R.string.analytics_event_back_from_payment_detail);
                break;
            case 8:
                analyticsEvent = _nav._activity.getString(R.string.analytics_event_back_from_payment_credit_card);
                break;
        }

        if (analyticsEvent != null){
            Bundle params = new Bundle();

            AnalyticsLog.logEvent(analyticsEvent, params);
        }

        _model.setPreviousStep();
    }

    // Título centrado de current fragment
    @Override
    public void setTitle(BaseFragment _current) {
        View center = LayoutInflater.from(_nav._activity).inflate(R.layout.view_buy_header, null);
        center = setStep(center, getCurrentStepNumber());

        boolean filterEnabled;
        // Filter and sort are offered only on the two service selection screens, steps 2 and 4.
        if (_model.get_currentStep() == 2 || _model.get_currentStep() == 4)
            filterEnabled = true;
        else
            filterEnabled = false;

        boolean sortEnabled;
        if (_model.get_currentStep() == 2 || _model.get_currentStep() == 4)
            sortEnabled = true;
        else
            sortEnabled = false;

        // Steps 0 and 8 get no step header and show the left button instead.
        View titleCenter;
        if (_model.get_currentStep() == 0 || _model.get_currentStep() == 8) {// Página de inicio, en que no quiero que se muestre el
            titleCenter = null; // paso
        } else
            titleCenter = center;

        boolean showLeft;
        if (_model.get_currentStep() == 0 || _model.get_currentStep() == 8)
            showLeft = true;
        else
            showLeft = false;

        // The timer shows only on steps above 3 other than 4, and only while not paused. Example:
        // step 6 unpaused gives true, which starts the countdown below.
        boolean showRight;
        if (filterEnabled || _model.get_currentStep() <= 3 || _isTimerPaused)
            showRight = false;
        else
            showRight = true;

        _nav.setNavBarSettings(_current,
                new NavBarSettings(getTitle(),
                        titleCenter,
                        filterEnabled, sortEnabled, showRight, showLeft, false));

        //Si está en el paso de búsqueda, no necesito el timer
        if (showRight && !_isTimerPaused)
            startTimer();
        else {
            // Unpaused on steps 0 to 4, cancelTimer zeroes the countdown so it starts again at ten
            // minutes on step 5; when paused, only a running timer stops and the remaining time is
            // kept.
            if (!_isTimerPaused)
                cancelTimer();
            else if (_timer != null)
                _timer.cancel();
        }

        _nav.onResume();
    }

    /**
     * Maps steps to header positions: service screens 2 and 4 share 3, seat screens 3 and 5 share
     * 4, and 6, 7 and 8 become 5, 6 and 7; any other step gives null and leaves the header
     * untouched.
     */
    private Integer getCurrentStepNumber() {
        switch (_model.get_currentStep()) {
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            default:
                return null;
        }
    }

    /**
     * Marks each indicator step_2 to step_6 whose index is below position as complete and the
     * first one not below it as empty, leaving later ones as inflated. Example: position 5 marks
     * step_2 to step_4 complete and step_5 empty; position 7 marks all five complete.
     */
    public View setStep(View root, Integer position) {
        if (position == null)
            return root;

        // position asigna inicialmente 3, se modifica el segundo "step"
        if (position > 2) {
            ((ImageView) root.findViewById(R.id.step_2)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_complete, null));
            if (position > 3) {
                ((ImageView) root.findViewById(R.id.step_3)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_complete, null));
                if (position > 4) {
                    ((ImageView) root.findViewById(R.id.step_4)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_complete, null));
                    if (position > 5) {
                        ((ImageView) root.findViewById(R.id.step_5)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_complete, null));
                        if (position > 6) {
                            ((ImageView) root.findViewById(R.id.step_6)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_complete, null));
                        } else {
                            ((ImageView) root.findViewById(R.id.step_6)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_empty, null));
                        }
                    } else {
                        ((ImageView) root.findViewById(R.id.step_5)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_empty, null));
                    }
                } else
                    ((ImageView) root.findViewById(R.id.step_4)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_empty, null));
            } else
                ((ImageView) root.findViewById(R.id.step_3)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_empty, null));
        } else
            ((ImageView) root.findViewById(R.id.step_2)).setImageDrawable(ResourcesCompat.getDrawable(_nav._activity.getResources(), R.drawable.icon_step_empty, null));


        return root;
    }

    /**
     * Steps 0, 1 and 8 return fixed English text rather than string resources; any other unlisted
     * step gives an empty title.
     */
    private String getTitle() {
        switch (_model.get_currentStep()) {
            case 0:
                return "Search";
            case 1:
                return "Results";
            case 2:
                return _nav._activity.getString(R.string.ticket_selection_title);
            case 3:
                return _nav._activity.getString(R.string.seat_departure_title);
            case 4:
                return _nav._activity.getString(R.string.ticket_selection_return_title);
            case 5:
                return _nav._activity.getString(R.string.seat_return_title);
            case 6:
                return _nav._activity.getString(R.string.payment_data_title);
            case 7:
                return _nav._activity.getString(R.string.payment_detail_title);
            case 8:
                return "Payment Credit Card";
        }
        return "";
    }

    /**
     * Resumes from wall-clock time, so the time since the last tick, paused time included, is
     * taken off. Example: 300000 ms left and a tick 20000 ms ago leave 280000. With nothing left,
     * a countdown that has not run since zeroing gets ten minutes (600000 ms), while one that did
     * gets one second and ends almost at once.
     */
    public void startTimer() {
        _isTimerPaused = false;
        if (_timer != null)_timer.cancel();

        if (_timerLastStartDate > 0)
            _timerUpdate = _timerUpdate - Calendar.getInstance().getTimeInMillis() + _timerLastStartDate;

        if (_timerUpdate <= 0 && _timerLastStartDate == 0) {//inicializo el timer
            _timerUpdate = 60 * 1000 * 10;
        } else if (_timerUpdate <= 0 && _timerLastStartDate != 0)
            _timerUpdate = 1000;

        _pendingFinishCall = false;

        // Ticks once a second; each tick saves the remaining time and the tick time so a later
        // start can resume from them.
        _timer = new CountDownTimer(_timerUpdate, 1000) {

            public void onTick(long millisUntilFinished) {
                long secs = millisUntilFinished / 1000;

                _timerUpdate = millisUntilFinished;
                _timerLastStartDate = Calendar.getInstance().getTimeInMillis();
                if (_nav != null) {
                    // Shows minutes and seconds, so 125 s left reads "02:05".
                    _nav.setTimer(String.format("%02d:%02d", secs / 60, secs % 60));
                }
            }

            public void onFinish() {
                if (_nav != null) {
                    // If the current fragment refuses, the finished timer stays assigned and
                    // nothing is reset; otherwise pending requests are cancelled, progress is
                    // hidden and the purchase is reset with true.
                    if (_nav._currentFragment.canFinishTimer()) {
                        _timer.cancel();
                        BusinessModel.cancelAsyncTasks();
                        _nav.showProgress(false);
                        _timer = null;
                        _nav.cleanBuyProcess(true);
                    }
                }
            }
        }.start();
    }

    /**
     * Flags a pause only when a timer is running; the remaining time stays, and setTitle will not
     * restart it until startTimer is called directly, which clears the flag.
     */
    public void pauseTimer() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
            _isTimerPaused = true;
        }
    }

    /**
     * Zeroes both time fields so the next startTimer grants the full ten minutes.
     */
    private void cancelTimer() {
        _timerUpdate = 0;
        _timerLastStartDate = 0;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    @Override
    public void showProgress(boolean show) {
        _nav.showProgress(show);
    }

    /**
     * A FinishApplicationException from the navigation manager is only logged here.
     */
    public void goBack() {
        try {
            _nav.goBack();
        } catch (FinishApplicationException e) {
            AppLog.f("BuyFlow", "goBack error shouldnt happened", e);
        }
    }

    /**
     * Must be called on an instance rebuilt from a parcel before any method that uses _nav.
     */
    public void setNavigation(NavigationManager navigation) {
        _nav = navigation;
    }

    /////////////////////////////parcelable implementation

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model goes to StoredPreferences rather than the parcel, which needs _nav and a
        // current fragment attached to an activity; the parcel keeps only the timer fields and
        // flags, in the order the parcel constructor reads them, and _reducedBundlePersist is not
        // written.
        StoredPreferences prefs = new StoredPreferences(_nav.getCurrentFragment().getActivity().getApplicationContext());
        prefs.setSearchModel(_model);

        dest.writeLong(_timerUpdate);
        dest.writeLong(_timerLastStartDate);
        dest.writeByte((byte) (_pendingFinishCall ? 1 : 0));
        dest.writeByte((byte) (_isTimerPaused ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds flows through the parcel constructor, whose model comes back from preferences.
     */
    public static final Creator<BuyFlow> CREATOR = new Creator<BuyFlow>() {
        @Override
        public BuyFlow createFromParcel(Parcel in) {
            return new BuyFlow(in);
        }

        @Override
        public BuyFlow[] newArray(int size) {
            return new BuyFlow[size];
        }
    };
}
