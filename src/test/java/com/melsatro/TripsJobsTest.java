/*
 * Robolectric tests that drive MainActivity through the trips screens against BackendServer on
 * port 8089, which seeds trips per device id. Each test first stores a device id and clears
 * BusinessModel's static time of the last trips fetch, so the trips are asked of the server for
 * that device instead of being reused from an earlier test in the same process. It then taps
 * through the drawer, the trips list and a trip's detail with TestSupport's helpers, waiting after
 * each step for the progress overlay to hide. The checks read the visible texts, the SQLite
 * TripDao, the fragment managers and started intents, and most tests also draw the screen into a
 * PNG under target.
 */
package com.melsatro;

import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.melsatro.db.DbHelper;
import com.melsatro.db.StoredPreferences;
import com.melsatro.db.dao.TripDao;
import com.melsatro.entities.Trip;
import com.melsatro.entities.TripPerson;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.view.fragments.triplist.TripsDetailFragment;
import com.melsatro.view.fragments.triplist.TripsDetailPassengersFragment;
import com.melsatro.view.fragments.triplist.TripsDetailRefundConfirmFragment;
import com.melsatro.view.fragments.triplist.TripsDetailRefundFinishFragment;
import com.melsatro.view.fragments.triplist.TripsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stub.BackendServer;

/**
 * Jobs 17-20 and 24: my trips, trip detail, resend, refund and the trip in travel. The stand-in
 * seeds trips per device id: stub-device-1 a trip to Rosario in a week with two passengers and a
 * past one, stub-device-now one running now, stub-device-refund trips to return (Córdoba, two
 * passengers; Mendoza, one), stub-device-cache one to Mar del Plata.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TripsJobsTest {

    /**
     * A phone whose device id (kept by DeviceUtils in StoredPreferences) is the given one, the app
     * started afresh (no trips fetched yet in this process) to the search form.
     */
    private static MainActivity launchAs(String deviceId) throws Exception {
        // The id must be stored before the launch, because it decides which of the server's seeded
        // trips this phone gets.
        new StoredPreferences(RuntimeEnvironment.getApplication()).setDeviceId(deviceId);
        // Without this, a fetch time left by an earlier test could make getTrips answer from
        // SQLite, as tripsAreKeptForAnHour shows, and list another device's trips.
        setLastTripsFetch(null);
        return TestSupport.launchToSearch();
    }

    /** BusinessModel's static time of the last trips fetch (null in a new process). */
    private static void setLastTripsFetch(Calendar when) throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // target; a rename throws NoSuchFieldException here.
        java.lang.reflect.Field lastFetch = BusinessModel.class.getDeclaredField("_lastGetTripsDate");
        lastFetch.setAccessible(true);
        lastFetch.set(null, when);
    }

    /**
     * The progress overlay is the loading signal used throughout; waitUntil fails with an
     * AssertionError after 20 seconds if it stays visible.
     */
    private static void idle(MainActivity main) {
        waitUntil("the screen to load", () -> main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
    }

    /**
     * Both conditions are needed: TripsFragment can be current while its overlay still shows and
     * its list is still empty.
     */
    private static MainActivity openTrips(String androidId) throws Exception {
        MainActivity main = launchAs(androidId);
        main.findViewById(R.id.drawer_trips).performClick();
        waitUntil("the trips list", () -> current(main) instanceof TripsFragment && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        return main;
    }

    /** Taps the row of the list whose texts include the destination. */
    private static void openTrip(MainActivity main, String destination) {
        // Each row is built afresh with getView rather than taken from the list's children, so
        // rows that are not laid out on screen are searched too.
        ListView list = main.findViewById(R.id.trips_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // contains on the list of texts compares whole strings, so the destination must equal
            // one text exactly, not just start it.
            if (texts(row).contains(destination)) {
                row.performClick();
                waitUntil("the trip detail", () -> current(main) instanceof TripsDetailFragment);
                idle(main);
                return;
            }
        }
        // Reached only when no row in the adapter has the destination.
        throw new AssertionError("no trip to " + destination);
    }

    /**
     * The message is read from the platform's android.R.id.message view; the cast fails if the
     * fragment's dialog is not an androidx AlertDialog.
     */
    private static String dialogMessage(MainActivity main, String tag) {
        waitUntil("the dialog " + tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * It does not wait for the dialog to appear, so it is called after dialogMessage, which does.
     */
    private static void closeDialog(MainActivity main, String tag) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; both GONE and INVISIBLE give false.
     */
    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Job 17: the drawer opens the trips of this phone with company logos, kept in SQLite. */
    @Test
    public void myTrips() throws Exception {
        // This device has two trips seeded: an upcoming one with two passengers and a past one.
        MainActivity main = openTrips("stub-device-1");
        ListView list = main.findViewById(R.id.trips_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The texts are compared whole; the last one is the row's passenger count.
        assertTrue(texts(row).containsAll(List.of("Buenos Aires (Retiro)", "Rosario", "13:30", "Semicama", "2")));
        // The logo arrives after the row is built, so the wait goes on while the ImageView holds
        // no drawable or a drawable of another type.
        waitUntil("the logo", () -> ((ImageView) row.findViewById(R.id.item_trips_list_company_img)).getDrawable() instanceof BitmapDrawable);

        // Reads back what the app wrote to SQLite while loading the list.
        List<Trip> stored = new TripDao(DbHelper.getReadableDb(main)).getAll();
        assertEquals(2, stored.size());
        // The sum does not depend on the order getAll returns: two passengers on the upcoming trip
        // plus one on the past trip give 3.
        assertEquals(3, stored.get(0).getPassengers().size() + stored.get(1).getPassengers().size());
        // drawTo lays the window out at 1080 by 1920 and needs the class's NATIVE graphics mode.
        TestSupport.drawTo(main, "job17-my-trips");
    }

    /** Job 18: a trip's ticket with its QR code and passengers, add to calendar, the destination's weather. */
    @Test
    public void tripDetail() throws Exception {
        MainActivity main = openTrips("stub-device-1");
        openTrip(main, "Rosario");
        List<String> seen = texts(TestSupport.root(main));
        assertTrue(seen.containsAll(List.of("Juan Pérez", "ET700101-1", "María Gómez", "ET700101-2", "80000101")));
        // The casts fail if the QR view holds no BitmapDrawable, so this checks that a QR image
        // was drawn.
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.trip_detail_qr_img)).getDrawable()).getBitmap());
        TestSupport.drawTo(main, "job18-trip-ticket");

        main.findViewById(R.id.trip_detail_my_ticket_schedule).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue; if the button started
        // nothing it is null and the next line throws.
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The event's title names the destination while its location is the origin stop.
        assertTrue(calendar.getStringExtra(CalendarContract.Events.TITLE).contains("Rosario"));
        assertEquals("Buenos Aires (Retiro)", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // The destination tab loads the weather, hence the wait on the overlay.
        main.findViewById(R.id.trip_detail_selection_my_destination).performClick();
        idle(main);
        assertEquals("Rosario", text(main.findViewById(R.id.trip_detail_my_destination_content), R.id.trip_detail_my_destination_place));
        assertTrue(TestSupport.text(main, R.id.trip_detail_my_destination_today_temperature).endsWith("°"));
        assertFalse(TestSupport.text(main, R.id.trip_detail_my_destination_today_weather_description).isEmpty());
        // Five children are expected in the forecast row.
        assertEquals(5, ((LinearLayout) main.findViewById(R.id.trip_detail_my_destination_forecast_container)).getChildCount());
        TestSupport.drawTo(main, "job18-trip-destination");
    }

    /** Job 19: resend with two passengers asks which one, then sends that passenger's ticket. */
    @Test
    public void resendTickets() throws Exception {
        MainActivity main = openTrips("stub-device-1");
        openTrip(main, "Rosario");
        // With two passengers on the trip, resend first opens the passenger choice instead of
        // sending.
        main.findViewById(R.id.trip_detail_my_ticket_resend).performClick();
        waitUntil("the passenger choice", () -> current(main) instanceof TripsDetailPassengersFragment);
        LinearLayout passengers = main.findViewById(R.id.fragment_trips_detail_passengers_list);
        assertEquals(2, passengers.getChildCount());
        TestSupport.drawTo(main, "job19-resend-passengers");

        // Picks the second passenger; the result dialog is tagged alert, and the detail fragment
        // stays current beneath it.
        passengers.getChildAt(1).performClick();
        assertEquals(main.getString(R.string.trip_detail_resend_ok), dialogMessage(main, "alert"));
        assertTrue(current(main) instanceof TripsDetailFragment);
    }

    /** Job 20: refund one of two tickets: the voucher's amounts, the refund, back on the trips with it returned. */
    @Test
    public void refundTicket() throws Exception {
        // This device's seeded trips are returnable: the Córdoba one with two passengers is used
        // here.
        MainActivity main = openTrips("stub-device-refund");
        openTrip(main, "Córdoba");
        main.findViewById(R.id.trip_detail_my_ticket_refund).performClick();
        waitUntil("the passenger choice", () -> current(main) instanceof TripsDetailPassengersFragment);
        ((LinearLayout) main.findViewById(R.id.fragment_trips_detail_passengers_list)).getChildAt(0).performClick();
        waitUntil("the refund quote", () -> current(main) instanceof TripsDetailRefundConfirmFragment);
        idle(main);
        // Fare 41000: 5% charge, 10% retained.
        assertEquals("$ 43050.00", TestSupport.text(main, R.id.trip_detail_refund_amount_sell));
        // Worked through: the sold amount is 41000 plus 5%, 2050, giving 43050; 10% of 41000 is
        // withheld, 4100; the refund is 41000 minus 4100, 36900.
        assertEquals("$ 4100.00", TestSupport.text(main, R.id.trip_detail_refund_withholding_amount));
        assertEquals("$ 36900.00", TestSupport.text(main, R.id.trip_detail_refund_total_refuund));
        TestSupport.drawTo(main, "job20-refund-confirm");

        // Confirming asks once more in a dialog tagged back_to_refund_confirmation, whose positive
        // button sends the refund.
        main.findViewById(R.id.trip_detail_refund_confirm_btn).performClick();
        dialogMessage(main, "back_to_refund_confirmation");
        closeDialog(main, "back_to_refund_confirmation");
        waitUntil("the refund result", () -> current(main) instanceof TripsDetailRefundFinishFragment);
        idle(main);
        assertEquals(main.getString(R.string.trip_detail_refund_finish_success_title), TestSupport.text(main, R.id.trip_detail_refund_finish_title));
        TestSupport.drawTo(main, "job20-refund-finish");

        // Back on the detail, the first passenger, the one picked for the refund, shows returned
        // and the second still valid.
        main.findViewById(R.id.trip_detail_refund_finish_btn).performClick();
        waitUntil("the trip again", () -> current(main) instanceof TripsDetailFragment);
        idle(main);
        LinearLayout rows = main.findViewById(R.id.trips_detail_passengers_layout);
        assertEquals("Devuelto", text(rows.getChildAt(0), R.id.item_passenger_status));
        assertEquals("Válido", text(rows.getChildAt(1), R.id.item_passenger_status));
        TestSupport.drawTo(main, "job20-refund-returned");
    }

    /** Job 20: the phone turned while the refund is under way: it goes out once and shows done. */
    @Test
    public void refundTurnedWhileSentGoesOutOnce() throws Exception {
        // Test order is not fixed, and refusedRefundShowsItsMessage returns this same Mendoza
        // ticket; launchPastOnboarding's startServer then brings the server up again.
        BackendServer.start(8089).stop(); // a fresh stand-in, its Mendoza ticket still sold
        new StoredPreferences(RuntimeEnvironment.getApplication()).setDeviceId("stub-device-refund");
        setLastTripsFetch(null);
        // launchAs would drop the ActivityController, which recreate needs later.
        ActivityController<MainActivity> app = TestSupport.launchPastOnboarding();
        MainActivity main = TestSupport.awaitSearch(app.get());
        main.findViewById(R.id.drawer_trips).performClick();
        waitUntil("the trips list", () -> current(main) instanceof TripsFragment && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        openTrip(main, "Mendoza");
        main.findViewById(R.id.trip_detail_my_ticket_refund).performClick();
        waitUntil("the refund quote", () -> current(main) instanceof TripsDetailRefundConfirmFragment);
        idle(main);
        main.findViewById(R.id.trip_detail_refund_confirm_btn).performClick();
        dialogMessage(main, "back_to_refund_confirmation");

        List<Runnable> held = new ArrayList<>();
        // From here each AsyncTask's work is collected into held instead of run, so the refund's
        // request is queued but not sent.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        closeDialog(main, "back_to_refund_confirmation");
        // Both are needed: the finish screen can show before its task is queued.
        waitUntil("the refund to go out", () -> current(main) instanceof TripsDetailRefundFinishFragment && !held.isEmpty());
        // The default executor is put back before running the held work, so tasks started after
        // the recreate run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The runnables run on the test thread, so the request completes before the activity is
        // turned.
        held.forEach(Runnable::run); // the stand-in has done the refund; its answer is not back yet
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        MainActivity turned = app.recreate().get();
        // The finish fragment shows before the answer arrives, so the wait is on a filled title as
        // well.
        waitUntil("the refund result", () -> current(turned) instanceof TripsDetailRefundFinishFragment
                && !TestSupport.text(turned, R.id.trip_detail_refund_finish_title).isEmpty());
        // A second send would meet a ticket already returned, which refusedRefundShowsItsMessage
        // shows ends in the failure title; the success title is how a single send is seen.
        assertEquals(main.getString(R.string.trip_detail_refund_finish_success_title), TestSupport.text(turned, R.id.trip_detail_refund_finish_title));
        TestSupport.drawTo(turned, "job20-refund-turned");
        BackendServer.start(8089).stop(); // and a fresh one for the other cases
    }

    /** Job 24: with a trip running now the search's menu offers it instead of the promotions, and opens it. */
    @Test
    public void tripInTravel() throws Exception {
        // This device has one trip running now.
        MainActivity main = launchAs("stub-device-now");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu is updated after the trips load, so the item may still be hidden when the
        // search form first appears.
        waitUntil("the in-travel item", () -> toolbar.getMenu().findItem(R.id.action_in_travel).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_promotions).isVisible());
        TestSupport.drawTo(main, "job24-search-in-travel");

        MenuItem inTravel = toolbar.getMenu().findItem(R.id.action_in_travel);
        // The handler is called directly instead of tapping the toolbar.
        main.onOptionsItemSelected(inTravel);
        waitUntil("the running trip", () -> current(main) instanceof TripsDetailFragment);
        idle(main);
        // The running trip's passenger and destination must be on screen.
        assertTrue(texts(TestSupport.root(main)).containsAll(List.of("Ana López", "Mar del Plata")));
        assertTrue(shown(main, R.id.trip_detail_qr_img));
        TestSupport.drawTo(main, "job24-trip-in-travel");

        // Job 18's location tab: the map fragment is found under its id, beside the destination and arrival.
        String arrival = text(TestSupport.root(main), R.id.trip_detail_my_ticket_arrive_time);
        // The location tab is opened with the server up, so the trip shows as travelling.
        main.findViewById(R.id.trip_detail_selection_my_location).performClick();
        idle(main);
        // The map lives in the detail fragment's child FragmentManager, not in the activity's.
        assertTrue(current(main).getChildFragmentManager().findFragmentById(R.id.trip_detail_my_location_map) instanceof SupportMapFragment);
        assertEquals("Viajando a Mar del Plata", text(TestSupport.root(main), R.id.trip_detail_my_location_arrival_place));
        // The arrival shown on the location tab must equal the ticket's arrival time read before
        // switching tabs.
        assertEquals(arrival, text(TestSupport.root(main), R.id.trip_detail_my_location_arrival));
        TestSupport.drawTo(main, "job18-location-tab");
    }

    /**
     * Turns the model's callback into a blocking call: the handler stores the result, or an error
     * as the text "error " plus its message, and waitUntil runs the main looper until one is
     * stored. An error does not fail the test by itself; a caller that casts it to a List throws,
     * and a null success result waits until the timeout.
     */
    private static Object call(java.util.function.Consumer<ModelServiceResponse<Object>> request) {
        Object[] got = new Object[1];
        request.accept(new ModelServiceResponse<Object>() {
            @Override public void onSuccess(Object result) { got[0] = result; }
            @Override public void onError(String message) { got[0] = "error " + message; }
        });
        waitUntil("the answer", () -> got[0] != null);
        return got[0];
    }

    /** Within the hour the trips come from SQLite, so a ticket returned meanwhile still shows sold; after it they are fetched again. */
    @Test
    public void tripsAreKeptForAnHour() throws Exception {
        MainActivity main = openTrips("stub-device-cache");
        BusinessModel model = BusinessModel.getInstance(null, main);
        MainApplication app = (MainApplication) main.getApplication();
        // The ticket is returned straight through the model, behind the screen's back; the answer
        // is not checked.
        call(h -> model.refundTickets("ET700401-1", "1", h));

        // openTrips fetched the trips moments ago, so within the hour they come from SQLite and
        // still show the ticket sold.
        List<Trip> kept = (List<Trip>) call(h -> model.getTrips(app, true, h));
        assertEquals("Vendido", kept.get(0).getStatus());
        // The cached trip keeps what its detail shows: ticket (QR, resend, refund), checkout code, e-ticket.
        TripPerson person = kept.get(0).getPassengers().get(0);
        assertEquals("ET700401-1", person.getTicketIdentifier());
        assertEquals("Argentina", person.getNationality());
        assertTrue(person.isCanResend() && kept.get(0).getRefundEnabled() && kept.get(0).getAcceptEticket());
        assertEquals("80000401", kept.get(0).getMercadoPagoCode());

        Calendar anHourAgo = Calendar.getInstance();
        anHourAgo.add(Calendar.MINUTE, -61);
        // 61 minutes puts the last fetch one minute past the hour, so the next getTrips asks the
        // server again.
        setLastTripsFetch(anHourAgo);
        List<Trip> fetched = (List<Trip>) call(h -> model.getTrips(app, true, h));
        // The fresh fetch shows the refund made above.
        assertEquals("Devuelto", fetched.get(0).getStatus());
    }

    /** A past trip offers no resend, calendar or refund, no QR, and its destination tab is refused. */
    @Test
    public void pastTripOffersNothing() throws Exception {
        // This device's second seeded trip, to Mar del Plata, is already past.
        MainActivity main = openTrips("stub-device-1");
        openTrip(main, "Mar del Plata");
        assertFalse(shown(main, R.id.trip_detail_my_ticket_resend));
        assertFalse(shown(main, R.id.trip_detail_my_ticket_schedule));
        assertFalse(shown(main, R.id.trip_detail_my_ticket_refund));
        assertFalse(shown(main, R.id.trip_detail_qr_img));
        // On a past trip the destination tab answers with the not-approved alert instead of
        // loading the weather.
        main.findViewById(R.id.trip_detail_selection_my_destination).performClick();
        assertEquals(main.getString(R.string.trip_detail_not_approved), dialogMessage(main, "alert"));
    }

    /** Job 18 rules: the location tab with the trips out of reach shows the trip as not travelling. */
    @Test
    public void locationTabWithoutTheNetworkShowsNotTravelling() throws Exception {
        MainActivity main = openTrips("stub-device-1");
        openTrip(main, "Rosario");
        // The server goes down only after the detail has loaded, so only the location tab's
        // request fails.
        stub.BackendServer.start(8089).stop();
        try {
            main.findViewById(R.id.trip_detail_selection_my_location).performClick();
            idle(main);
            assertTrue(shown(main, R.id.trip_detail_my_location_not_traveling));
        } finally {
            // In finally, so the server is back even when the assertion fails.
            TestSupport.startServer();
        }
    }

    /** A ticket returned elsewhere meanwhile: the refund is refused and the stand-in's message shown. */
    @Test
    public void refusedRefundShowsItsMessage() throws Exception {
        MainActivity main = openTrips("stub-device-refund");
        openTrip(main, "Mendoza");
        main.findViewById(R.id.trip_detail_my_ticket_refund).performClick();
        waitUntil("the refund quote", () -> current(main) instanceof TripsDetailRefundConfirmFragment);
        idle(main);

        // Returns the very ticket shown on the quote, using its number on screen, before the
        // screen's own refund is sent.
        call(h -> BusinessModel.getInstance(null, main).refundTickets(TestSupport.text(main, R.id.trip_detail_refund_ticket_number), "1", h));

        main.findViewById(R.id.trip_detail_refund_confirm_btn).performClick();
        dialogMessage(main, "back_to_refund_confirmation");
        closeDialog(main, "back_to_refund_confirmation");
        waitUntil("the refund result", () -> current(main) instanceof TripsDetailRefundFinishFragment);
        idle(main);
        // The refused refund shows a failure title and the server's own message.
        assertEquals("No se pudo devolver", TestSupport.text(main, R.id.trip_detail_refund_finish_title));
        assertEquals("El pasaje ya fue devuelto", TestSupport.text(main, R.id.trip_detail_refund_finish_description));
    }
}
