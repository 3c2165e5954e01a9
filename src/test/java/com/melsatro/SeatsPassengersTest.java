/*
 * Drives the app's purchase flow screen by screen under Robolectric, with the BuyPath helpers
 * searching, picking services, choosing seats and filling passenger forms, and TestSupport
 * waiting, reading texts and drawing the screen. Each test reads the SearchModel from the fragment
 * on screen and checks its step counter, selected services and blocked seats as the flow moves
 * forward and back. Seat locks are checked from outside through seatTakenForOthers, so a lock
 * taken on leaving a seat map, and released on going back, shows as seen by other buyers. The test
 * that takes seats for others gives them back in a finally block.
 */
package com.melsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melsatro.entities.SearchModel;
import com.melsatro.view.fragments.SeatSelectionFragment;
import com.melsatro.view.fragments.paymentdata.PaymentDataFragment;
import com.melsatro.view.fragments.search.TicketSelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 8-10 of the buy flow: the round trip, the seat map and its locks, the passenger data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SeatsPassengersTest {

    // ------------------------------------------------------------------ jobs

    @Test
    public void roundTripListsTheReturnServicesAfterTheGoingOne() throws Exception {
        // With the last argument true, picking the going service does not open its seat map but a
        // second service list, which the test then checks as the return list.
        MainActivity main = BuyPath.search("Buenos Aires", "Rosario", 1, true);
        BuyPath.pickService(main, "13:30");

        TicketSelectionFragment back = BuyPath.waitFor(main, TicketSelectionFragment.class);
        BuyPath.waitForServices(main);
        SearchModel model = BuyPath.model(back);
        // The return list is step 4. After the return service is picked the going seat map is step
        // 3 and the return seat map step 5, so the step counter does not follow screen order.
        assertEquals(4, model.get_currentStep());
        List<String> seen = TestSupport.texts(back.getView());
        assertTrue(seen.toString(), seen.contains("Rosario"));
        assertTrue(seen.toString(), seen.contains("18:00 hs"));
        TestSupport.drawTo(main, "job8-return-services");

        BuyPath.pickService(main, "18:00");
        BuyPath.waitFor(main, SeatSelectionFragment.class);
        assertEquals(3, model.get_currentStep());
        BuyPath.chooseSeats(main, 1);
        BuyPath.continueSeats(main);
        // The going seats are kept; the return seat map follows.
        BuyPath.waitUntilStep(main, 5);
        BuyPath.waitFor(main, SeatSelectionFragment.class);
        // Reaching the return map must not drop the going choice: exactly one going seat is still
        // in the model.
        assertEquals(1, model.get_seatsGoing().getSeats().size());
        BuyPath.chooseSeats(main, 1);
        BuyPath.continueSeats(main);
        BuyPath.waitFor(main, PaymentDataFragment.class);
        // The return lock is tied to the return service: its service id is kept as a string, hence
        // the + "" on the numeric id.
        assertEquals(model.getSelectedReturn().getId() + "", model.get_blockedSeatsReturn().getServiceId());
    }

    @Test
    public void seatsAreChosenOnTheMapLockedAndUnlockedOnChange() throws Exception {
        // Two passengers, one way, on the 13:30 service.
        MainActivity main = BuyPath.search("Buenos Aires", "Rosario", 2, false);
        BuyPath.pickService(main, "13:30");
        SeatSelectionFragment seats = BuyPath.waitFor(main, SeatSelectionFragment.class);
        SearchModel model = BuyPath.model(seats);
        // Two floors (the toggle shows) and two qualities with their prices.
        TestSupport.waitUntil("the seat map", () -> BuyPath.freeSeats(main).size() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.seat_selection_floor_toggle).getVisibility());
        List<String> seen = TestSupport.texts(seats.getView());
        assertTrue(seen.toString(), seen.contains("$ 19800.00") && seen.contains("$ 26500.00"));
        TestSupport.drawTo(main, "job9-seat-map");

        List<String> first = BuyPath.chooseSeats(main, 2);
        // Once both seats are chosen, the continue button's label starts with "continuar".
        assertTrue(((Button) main.findViewById(R.id.seat_selection_continue)).getText().toString().startsWith("continuar"));
        BuyPath.continueSeats(main);
        BuyPath.waitFor(main, PaymentDataFragment.class);
        // The service id is turned into a string because seatTakenForOthers takes it in that form.
        String service = String.valueOf(model.getSelectedArrive().getId());
        assertEquals(first, model.get_blockedSeatsGoing().getSeats());
        // Checking through seatTakenForOthers shows the lock is seen by other buyers, not only
        // stored in this model.
        assertTrue(BuyPath.seatTakenForOthers(service, first.get(0)));

        // Back (confirmed) to the seats, choose others: the first ones are released.
        main.getOnBackPressedDispatcher().onBackPressed();
        // Back from the passenger data first raises a warning dialog, and only its positive button
        // leads back to the seat map, so the test waits until the dialog shows before clicking.
        TestSupport.waitUntil("the back warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        BuyPath.waitFor(main, SeatSelectionFragment.class);
        TestSupport.waitUntil("the seat map", () -> BuyPath.freeSeats(main).size() > 0);
        // chooseSeats returns the labels of the seats it took; the second pick may overlap the
        // first, so the loop at the end checks only the seats not chosen again.
        List<String> second = BuyPath.chooseSeats(main, 2);
        BuyPath.continueSeats(main);
        BuyPath.waitFor(main, PaymentDataFragment.class);
        assertEquals(second, model.get_blockedSeatsGoing().getSeats());
        assertTrue(BuyPath.seatTakenForOthers(service, second.get(0)));
        // Every seat of the first pick left out of the second must be free for others again, so
        // changing the choice released the old lock.
        for (String s : first) if (!second.contains(s)) assertFalse(s, BuyPath.seatTakenForOthers(service, s));
    }

    @Test
    public void passengerDataIsTakenFromTheFormWithTheManifestLists() throws Exception {
        // The form's fragment is kept so that the model can still be read from it after the flow
        // has moved on to step 7.
        MainActivity main = BuyPath.toPassengerData(1);
        PaymentDataFragment data = (PaymentDataFragment) TestSupport.current(main);
        Spinner docType = main.findViewById(R.id.payment_data_dnitype);
        // The form opens with DNI as document type and Argentina as nationality, and the document
        // type list has at least three entries.
        assertEquals("DNI", docType.getSelectedItem().toString());
        assertTrue(docType.getCount() >= 3);
        Spinner nationality = main.findViewById(R.id.payment_data_nacionalidad);
        assertEquals("Argentina", nationality.getSelectedItem().toString());
        TestSupport.drawTo(main, "job10-passenger-data");

        // After the passenger number come name, surname, document, then birth day, month and year.
        BuyPath.fillPassenger(main, 1, "Juan", "Pérez", "30123456", 15, 6, 1980);
        main.findViewById(R.id.payment_data_continue).performClick();
        // Step 7 is reached only if the form passed its checks; the first passenger in the model
        // then carries the typed name.
        BuyPath.waitUntilStep(main, 7);
        assertEquals("Juan", ((com.melsatro.entities.Pasajero) BuyPath.model(data).getPasajeros().get(0)).getNombre());

        // Back from the purchase detail, the form shows what was entered.
        BuyPath.backToPassengerData(main);
        assertEquals("Juan", TestSupport.text(main, R.id.payment_data_name));
        assertEquals("30123456", TestSupport.text(main, R.id.payment_data_dni));
    }

    @Test
    public void passengerFormsComeBackAfterTheScreenTurnsOnThePurchaseDetail() throws Exception {
        // The controller is kept, not just the activity, so that the activity can be rebuilt as on
        // a screen turn while the purchase detail shows.
        org.robolectric.android.controller.ActivityController<MainActivity> app = TestSupport.launchPastOnboarding();
        BuyPath.toPaymentDetailFrom(BuyPath.searchFrom(app.get(), "Buenos Aires", "Rosario", 1, false), 1);
        // recreate destroys and rebuilds the activity; app.get then returns the new instance, so
        // main has to be read after this call.
        app.recreate();
        MainActivity main = app.get();
        BuyPath.waitFor(main, com.melsatro.view.fragments.paymentdata.PaymentDetailFragment.class);
        BuyPath.backToPassengerData(main);
        // These are the values the helper entered for passenger 1, and they must outlive the
        // rebuild.
        assertEquals("Pasajero1", TestSupport.text(main, R.id.payment_data_name));
        assertEquals("30000001", TestSupport.text(main, R.id.payment_data_dni));
    }

    // ------------------------------------------------------------------ rules and errors

    /** Back from the passengers of a round trip to the return services: the return seats are released. */
    @Test
    public void backToTheReturnServicesReleasesTheReturnSeats() throws Exception {
        MainActivity main = BuyPath.search("Buenos Aires", "Rosario", 1, true);
        BuyPath.pickService(main, "13:30");
        BuyPath.waitFor(main, TicketSelectionFragment.class);
        BuyPath.waitForServices(main);
        BuyPath.pickService(main, "18:00");
        BuyPath.waitFor(main, SeatSelectionFragment.class);
        BuyPath.chooseSeats(main, 1);
        BuyPath.continueSeats(main);
        BuyPath.waitUntilStep(main, 5);
        BuyPath.waitFor(main, SeatSelectionFragment.class);
        // Only the return seat is tracked; the going seat chosen before it plays no part in the
        // check.
        String seat = BuyPath.chooseSeats(main, 1).get(0);
        BuyPath.continueSeats(main);
        SearchModel model = BuyPath.model(BuyPath.waitFor(main, PaymentDataFragment.class));
        String service = String.valueOf(model.getSelectedReturn().getId());
        assertTrue(BuyPath.seatTakenForOthers(service, seat));

        main.getOnBackPressedDispatcher().onBackPressed();
        TestSupport.waitUntil("the back warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the warning, the flow passes through two seat maps before the return list. Each
        // back press waits until the map shows free seats and the progress overlay is hidden, so
        // every press lands on a settled screen.
        for (int i = 0; i < 2; i++) {
            BuyPath.waitFor(main, SeatSelectionFragment.class);
            TestSupport.waitUntil("the seat map", () -> BuyPath.freeSeats(main).size() > 0
                    && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
            main.getOnBackPressedDispatcher().onBackPressed();
        }
        // Two presses from the seat maps end on the return services at step 4.
        BuyPath.waitUntilStep(main, 4);
        BuyPath.waitFor(main, TicketSelectionFragment.class);
        BuyPath.waitForServices(main);
        // Once the return list shows again, the return seat must be free for other buyers.
        assertFalse(BuyPath.seatTakenForOthers(service, seat));
    }

    @Test
    public void aQualityWithNoFreeSeatLeftKeepsAOneFloorBusOnScreen() throws Exception {
        MainActivity main = BuyPath.search("Buenos Aires", "Mar del Plata", 1, false);
        android.widget.ListView list = main.findViewById(R.id.ticket_selection_list);
        // The 06:30 service's id is read from its row in the list before it is picked, because the
        // seats are taken for others before the seat map opens.
        String service = String.valueOf(((com.melsatro.entities.Servicio) list.getAdapter().getItem(BuyPath.row(main, "06:30"))).getId());
        // Seats are taken as another buyer would take them; the try/finally hands them back with
        // releaseSeatsForOthers even when an assertion fails, so later tests find them free.
        BuyPath.takeSeatsForOthers(service, 1);
        try {
            BuyPath.pickService(main, "06:30");
            BuyPath.waitFor(main, SeatSelectionFragment.class);
            BuyPath.chooseSeats(main, 1); // the last free seat
            // A bus with a single floor hides the floor toggle.
            assertEquals(View.GONE, main.findViewById(R.id.seat_selection_floor_toggle).getVisibility());
            // Its one quality, which has no free seat now.
            android.view.ViewGroup prices = main.findViewById(R.id.seat_selection_price_container);
            ((android.view.ViewGroup) prices.getChildAt(0)).getChildAt(0).performClick();
            TestSupport.waitUntil("the bus redrawn", () -> true);
            // Picking the first child of the first price entry selects that sole quality; with no
            // free seat left in it, the bus container must still hold the drawn bus.
            assertTrue(((android.view.ViewGroup) main.findViewById(R.id.seat_selection_bus_container)).getChildCount() > 0);
            // The seat already chosen stays valid, so continuing still reaches the passenger data.
            BuyPath.continueSeats(main);
            BuyPath.waitFor(main, PaymentDataFragment.class);
        } finally {
            BuyPath.releaseSeatsForOthers(service);
        }
    }

    @Test
    public void passengerFormRefusesBadEntries() throws Exception {
        MainActivity main = BuyPath.toPassengerData(1);
        // Each bad entry is tried on its own on the same form, and the shown error must be that
        // field's string: an empty name, a three-digit document, then day 31 of month 2, which is
        // no real day.
        BuyPath.fillPassenger(main, 1, "", "Pérez", "30123456", 15, 6, 1980);
        main.findViewById(R.id.payment_data_continue).performClick();
        assertEquals(main.getString(R.string.payment_data_name_error), BuyPath.shownError());

        BuyPath.fillPassenger(main, 1, "Juan", "Pérez", "123", 15, 6, 1980);
        main.findViewById(R.id.payment_data_continue).performClick();
        assertEquals(main.getString(R.string.payment_data_dni_invalid_error), BuyPath.shownError());

        BuyPath.fillPassenger(main, 1, "Juan", "Pérez", "30123456", 31, 2, 1980);
        main.findViewById(R.id.payment_data_continue).performClick();
        assertEquals(main.getString(R.string.payment_data_birthday_error), BuyPath.shownError());
        // After the three refusals the form is still the current screen.
        assertTrue(TestSupport.current(main) instanceof PaymentDataFragment);

        // The underage requirements open from their link.
        main.findViewById(R.id.payment_data_underage_link).performClick();
        TestSupport.waitUntil("the underage requirements", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Requisitos para menores"));
    }

    @Test
    public void internationalTripAsksForTaxDataAndChecksTheCuit() throws Exception {
        // This route gives an international service, which makes the form show five extra
        // containers, each checked below.
        MainActivity main = BuyPath.toPassengerDataFrom(BuyPath.search("Mendoza", "Santiago", 1, false), 1);
        assertTrue(BuyPath.model(TestSupport.current(main)).getSelectedArrive().isInternacional());
        for (int id : new int[]{R.id.payment_data_civil_container, R.id.payment_data_pais_container, R.id.payment_data_tributaria_container,
                R.id.payment_data_cuit_container, R.id.payment_data_impositiva_container})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

        BuyPath.fillPassenger(main, 1, "Juan", "Pérez", "30123456", 15, 6, 1980);
        for (int id : new int[]{R.id.payment_data_civil, R.id.payment_data_pais, R.id.payment_data_tributaria, R.id.payment_data_impositiva})
            ((Spinner) main.findViewById(id)).setSelection(1); // the first entry after the hint; tax type 1 is CUIT
        TestSupport.waitUntil("the form", () -> true);
        ((EditText) main.findViewById(R.id.payment_data_razon_social)).setText("Pérez SA");
        TestSupport.drawTo(main, "job10-international-passenger");

        // 11 digits whose mod-11 check digit (weights 5432765432) is 6: 20123456786.
        EditText cuit = main.findViewById(R.id.payment_data_cuit);
        // With those weights the first ten digits give 10+0+3+4+21+24+25+24+21+16 = 148; 148 mod
        // 11 is 5 and 11 − 5 is 6. So the ten-digit value fails the length check, the one ending
        // in 0 fails the check digit, and the one ending in 6 passes.
        cuit.setText("2012345678");
        main.findViewById(R.id.payment_data_continue).performClick();
        assertEquals(main.getString(R.string.payment_data_cuit_length_error), BuyPath.shownError());
        cuit.setText("20123456780");
        main.findViewById(R.id.payment_data_continue).performClick();
        assertEquals(main.getString(R.string.payment_data_cuit_validation_error), BuyPath.shownError());
        cuit.setText("20123456786");
        main.findViewById(R.id.payment_data_continue).performClick();
        BuyPath.waitUntilStep(main, 7);
        // The accepted CUIT is stored as the passenger's tax number.
        assertEquals("20123456786", ((com.melsatro.entities.Pasajero) BuyPath.model(TestSupport.current(main)).getPasajeros().get(0)).getNroTributaria());

        // Back from the purchase detail, the form shows the document and the tax data entered.
        BuyPath.backToPassengerData(main);
        assertEquals("30123456", TestSupport.text(main, R.id.payment_data_dni));
        assertEquals("20123456786", TestSupport.text(main, R.id.payment_data_cuit));
        assertEquals("Pérez SA", TestSupport.text(main, R.id.payment_data_razon_social));
    }

    @Test
    public void passengersRefusedByTheBackendAreMarkedOnTheirForms() throws Exception {
        // Two passengers; one gets a blocked document, the other a birth year the backend refuses,
        // and both are sent together.
        MainActivity main = BuyPath.toPassengerData(2);
        // A blocked document (code 4 for that passenger) and a birth date the backend refuses (code 1).
        BuyPath.fillPassenger(main, 1, "Ana", "López", "11111111", 1, 1, 1990);
        BuyPath.fillPassenger(main, 2, "Luis", "López", "22333444", 1, 1, 2090);
        main.findViewById(R.id.payment_data_continue).performClick();
        TestSupport.waitUntil("the backend's answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String message = BuyPath.shownError();
        // One message names passenger 2 with the general passenger error and passenger 1 with the
        // blocked-document error, each formatted with its number.
        assertTrue(message, message.contains(String.format(main.getString(R.string.payment_data_passenger_error), 2)));
        assertTrue(message, message.contains(String.format(main.getString(R.string.payment_data_passenger_blocked_error), 1)));
        // Both passenger buttons turn their text white, and the model stays at step 6 instead of
        // moving on to the purchase detail.
        int white = main.getResources().getColor(android.R.color.white, null);
        assertEquals(white, ((Button) main.findViewById(R.id.payment_data_1)).getCurrentTextColor());
        assertEquals(white, ((Button) main.findViewById(R.id.payment_data_2)).getCurrentTextColor());
        assertEquals(6, BuyPath.model(TestSupport.current(main)).get_currentStep());
    }
}
