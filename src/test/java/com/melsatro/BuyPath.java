package com.melsatro;

import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melsatro.entities.PlanoItem;
import com.melsatro.entities.SearchModel;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.view.fragments.SeatSelectionFragment;
import com.melsatro.view.fragments.paymentdata.PaymentDataFragment;
import com.melsatro.view.fragments.search.TicketSelectionFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Drives the buy flow from launch as a person does (tests of jobs 8-14). */
final class BuyPath {
    /**
     * Only static helpers; no instances.
     */
    private BuyPath() { }

    static MainActivity search(String from, String to, int passengers, boolean roundTrip) {
        return searchFrom(TestSupport.launchPastOnboarding().get(), from, to, passengers, roundTrip);
    }

    /** From the search form: the departure in 3 days (a round trip returns 2 days later), then the services. */
    static MainActivity searchFrom(MainActivity main, String from, String to, int passengers, boolean roundTrip) {
        // Dates are relative to the current day: going is today + 3, and a round trip comes back
        // on today + 5.
        Calendar going = Calendar.getInstance();
        going.add(Calendar.DATE, 3);
        Calendar back = null;
        if (roundTrip) {
            back = (Calendar) going.clone();
            back.add(Calendar.DATE, 2);
        }
        TestSupport.searchFrom(TestSupport.awaitSearch(main), from, to, passengers, going, back);
        waitFor(main, TicketSelectionFragment.class);
        // The services count as loaded only when the list's adapter has at least one row and the
        // overlay is hidden.
        waitForServices(main);
        return main;
    }

    static void waitForServices(MainActivity main) {
        waitUntil("the services", () -> {
            ListView list = main.findViewById(R.id.ticket_selection_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE;
        });
    }

    /** Taps the row whose departure hour is the given one. */
    static void pickService(MainActivity main, String hour) {
        ListView list = main.findViewById(R.id.ticket_selection_list);
        int i = row(main, hour);
        // Builds the row's view from the adapter and passes it to performItemClick, which calls
        // the list's item click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        // The condition is already true, so the call only gives waitUntil a single pass before
        // returning.
        TestSupport.waitUntil("the next screen", () -> true);
    }

    /** The position of the row whose departure hour is the given one. */
    static int row(MainActivity main, String hour) {
        ListView list = main.findViewById(R.id.ticket_selection_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (TestSupport.texts(list.getAdapter().getView(i, null, list)).contains(hour + " hs")) return i;
        // The failure message lists every text of the list, to show which hours were there.
        throw new AssertionError("no service at " + hour + " in " + TestSupport.texts(list));
    }

    /**
     * A free seat is an enabled Button tagged with a PlanoItem whose isLibre is true. The scan
     * goes two levels deep, so every child of the bus container must be a ViewGroup row.
     */
    static List<Button> freeSeats(MainActivity main) {
        List<Button> out = new ArrayList<>();
        ViewGroup bus = main.findViewById(R.id.seat_selection_bus_container);
        // Before the seat map exists this gives an empty list, so callers polling the count keep
        // waiting.
        if (bus == null) return out;
        for (int r = 0; r < bus.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) bus.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View v = row.getChildAt(c);
                if (v instanceof Button && v.isEnabled() && v.getTag() instanceof PlanoItem && ((PlanoItem) v.getTag()).isLibre())
                    out.add((Button) v);
            }
        }
        return out;
    }

    /** Taps n free seats; returns their numbers. */
    static List<String> chooseSeats(MainActivity main, int n) {
        waitUntil("the seat map", () -> freeSeats(main).size() >= n);
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The list is rebuilt after each tap and its first entry taken, so each tap picks a
            // different seat only if the tapped one stops counting as free.
            Button seat = freeSeats(main).get(0);
            chosen.add(((PlanoItem) seat.getTag()).getItem());
            seat.performClick();
        }
        return chosen;
    }

    static void continueSeats(MainActivity main) {
        Button go = main.findViewById(R.id.seat_selection_continue);
        // The button's text is used as the assertion message when it is disabled.
        assertTrue(go.getText().toString(), go.isEnabled());
        go.performClick();
        TestSupport.waitUntil("the next screen", () -> true);
    }

    static MainActivity toPassengerData(int passengers) {
        return toPassengerDataFrom(search("Buenos Aires", "Rosario", passengers, false), passengers);
    }

    /** From the Buenos Aires - Rosario results, one way: the 07:00 service and its first free seats. */
    static MainActivity toPassengerDataFrom(MainActivity main, int passengers) {
        pickService(main, "07:00");
        waitFor(main, SeatSelectionFragment.class);
        chooseSeats(main, passengers);
        continueSeats(main);
        waitFor(main, PaymentDataFragment.class);
        // The passenger form is ready once its name field exists and the overlay is hidden.
        waitUntil("the passenger form", () -> main.findViewById(R.id.payment_data_name) != null
                && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        return main;
    }

    /** Opens form n and fills it with a DNI passenger. */
    static void fillPassenger(MainActivity main, int n, String name, String lastName, String dni, int day, int month, int year) {
        // Ids are looked up by name: for n = 2 the form is payment_data_2_container, and tapping
        // payment_data_2 opens it when it is not visible.
        View form = main.findViewById(main.getResources().getIdentifier("payment_data_" + n + "_container", "id", main.getPackageName()));
        if (form.getVisibility() != View.VISIBLE)
            main.findViewById(main.getResources().getIdentifier("payment_data_" + n, "id", main.getPackageName())).performClick();
        // A form laid out for the first time reports its document type.
        TestSupport.advance(100);
        ((EditText) form.findViewById(R.id.payment_data_name)).setText(name);
        ((EditText) form.findViewById(R.id.payment_data_lastname)).setText(lastName);
        ((EditText) form.findViewById(R.id.payment_data_dni)).setText(dni);
        ((EditText) form.findViewById(R.id.payment_data_birthdate_day)).setText(String.valueOf(day));
        ((Spinner) form.findViewById(R.id.payment_data_birthdate_month)).setSelection(month);
        ((EditText) form.findViewById(R.id.payment_data_birthdate_year)).setText(String.valueOf(year));
        // Picking the male option completes the form after the text fields and the month spinner
        // position are set.
        form.findViewById(R.id.payment_data_male_option).performClick();
        TestSupport.waitUntil("the form", () -> true);
    }

    /** From the purchase detail, back to the passenger forms, filled again from the model. */
    static void backToPassengerData(MainActivity main) {
        main.getOnBackPressedDispatcher().onBackPressed();
        waitFor(main, PaymentDataFragment.class);
        // A non-empty name field shows that the form was filled again from the model and not left
        // blank.
        waitUntil("the filled passenger form", () -> main.findViewById(R.id.payment_data_name) != null
                && ((EditText) main.findViewById(R.id.payment_data_name)).length() > 0
                && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        TestSupport.advance(100); // its first layout reports the document type
    }

    /** Fills every passenger form (distinct DNIs), continues and waits for the purchase detail. */
    static MainActivity toPaymentDetail(int passengers) {
        return toPaymentDetailFrom(search("Buenos Aires", "Rosario", passengers, false), passengers);
    }

    static MainActivity toPaymentDetailFrom(MainActivity main, int passengers) {
        toPassengerDataFrom(main, passengers);
        // Forms are numbered from 1 with distinct DNIs: passenger 1 gets "30000001" and passenger
        // 2 "30000002", all born on day 10 of month position 3 in 1985.
        for (int i = 1; i <= passengers; i++) fillPassenger(main, i, "Pasajero" + i, "Prueba", String.valueOf(30000000 + i), 10, 3, 1985);
        main.findViewById(R.id.payment_data_continue).performClick();
        waitFor(main, com.melsatro.view.fragments.paymentdata.PaymentDetailFragment.class);
        // The purchase detail is ready once its content layout is visible and the overlay is gone.
        waitUntil("the fares", () -> main.findViewById(R.id.payment_detail_content_layout).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        return main;
    }

    /** The message of the error dialog on screen (then closed), or null. */
    static String shownError() {
        TestSupport.waitUntil("the dialogs", () -> true);
        // The latest dialog may already be closed, so a dialog that is not showing also yields
        // null.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        // A dialog without a message view returns null but is still dismissed.
        android.widget.TextView m = d.findViewById(android.R.id.message);
        String out = m == null ? null : m.getText().toString();
        d.dismiss();
        TestSupport.waitUntil("the dialog to close", () -> true);
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T waitFor(MainActivity main, Class<T> screen) {
        // The fragment's class name labels the wait; the value returned is the current fragment
        // read after the wait passed.
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(TestSupport.current(main)));
        return (T) TestSupport.current(main);
    }

    static void waitUntilStep(MainActivity main, int step) {
        // Keeps waiting while there is no current fragment, while its flow is not a BuyFlow, or
        // while the model's current step differs.
        waitUntil("step " + step, () -> TestSupport.current(main) != null
                && TestSupport.current(main).getFlow() instanceof BuyFlow
                && model(TestSupport.current(main)).get_currentStep() == step);
    }

    static SearchModel model(Object fragment) {
        // Throws ClassCastException if the fragment is not a BaseFragment or its flow is not a
        // BuyFlow.
        return ((BuyFlow) ((com.melsatro.view.fragments.BaseFragment<?>) fragment).getFlow()).getModel();
    }

    /** Asks the backend, as another user, whether a seat of a service is taken. */
    static boolean seatTakenForOthers(String service, String seat) throws Exception {
        // Reads the service's seat map as the other user and looks for the seat by its Item.
        for (com.google.gson.JsonElement e : asOthers("ServicioPlanoTraerPorId", "\"IdServicio\":\"" + service + "\"").getAsJsonArray("PlanoItems")) {
            com.google.gson.JsonObject o = e.getAsJsonObject();
            // Only Estado 1 counts as taken; any other state answers false.
            if (o.get("Item").getAsString().equals(seat)) return o.get("Estado").getAsInt() == 1;
        }
        throw new AssertionError("no seat " + seat);
    }

    /** Another user locks every free seat of a service but the given number of them. */
    static void takeSeatsForOthers(String service, int leftFree) throws Exception {
        StringBuilder seats = new StringBuilder();
        int free = 0;
        for (com.google.gson.JsonElement e : asOthers("ServicioPlanoTraerPorId", "\"IdServicio\":\"" + service + "\"").getAsJsonArray("PlanoItems")) {
            com.google.gson.JsonObject o = e.getAsJsonObject();
            // Free seats (Estado 0) are counted in map order. The first leftFree stay free and the
            // rest are added to the lock list, so with leftFree 2 and free seats A, B, C and D,
            // only C and D are locked.
            if (o.get("Estado").getAsInt() == 0 && ++free > leftFree)
                seats.append(seats.length() == 0 ? "" : ",").append("{\"Asiento\":\"").append(o.get("Item").getAsString()).append("\",\"TipoIV\":\"I\"}");
        }
        // One-way lock: the return service id is "0" and each seat goes as
        // {"Asiento":…,"TipoIV":"I"}.
        asOthers("ServicioBloquearPorId2", "\"IdServicioIda\":\"" + service + "\",\"IdServicioVta\":\"0\",\"AsientosDatos\":{\"Asientos\":[" + seats + "]}");
    }

    /** The other user lets the seats of a service go. */
    static void releaseSeatsForOthers(String service) throws Exception {
        asOthers("ServicioDesbloquearPorId", "\"IdServicio\":\"" + service + "\"");
    }

    private static com.google.gson.JsonObject asOthers(String resource, String fields) throws Exception {
        // Every request carries the same foreign UsuarioSessionId, so locks taken here belong to a
        // different session from the app's.
        String json = "{\"Table1\":[{" + fields + ",\"UsuarioSessionId\":\"someone-else\"}]}";
        // POSTs to the local backend, with the body sent as inputStr= followed by the raw,
        // non-URL-encoded JSON.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8089/api/" + resource).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("inputStr=" + json).getBytes("UTF-8"));
        // Reads the whole UTF-8 reply and parses it; a reply that is not a JSON object throws.
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
    }
}
