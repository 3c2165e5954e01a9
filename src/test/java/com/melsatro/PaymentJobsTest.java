/*
 * Walks the last steps of the purchase flow through the real MainActivity and the local backend on
 * port 8089. BuyPath brings the app to the passenger data or payment detail screen; the tests then
 * click views, type text and read the shown total, dialogs and the toolbar timer. Paying goes
 * through tapPay, which fills valid contact data, and pay, which waits for the browser intent the
 * app starts; routeResult replays the browser's return through RouterActivity with an mp_status
 * value and yields the intent of the result screen. TemporalValues.INSTANCE carries the travel id
 * and external reference from the pay step to later checks, and BackendServer.saleStates sets the
 * sale state the backend reports.
 */
package com.melsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.melsatro.entities.NameValue;
import com.melsatro.entities.CampoValidacion;
import com.melsatro.entities.Comunidad;
import com.melsatro.entities.TarifaValores;
import com.melsatro.entities.TemporalValues;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.ConfirmTravel;
import com.melsatro.http.requests.ConfirmTravelRequest;
import com.melsatro.view.fragments.ErrorFragment;
import com.melsatro.view.fragments.paymentdata.PaymentDetailFragment;
import com.melsatro.view.fragments.search.SearchFragment;
import com.melsatro.view.fragments.triplist.TripsFragment;
import com.melsatro.view.mpresult.MpFailActivity;
import com.melsatro.view.mpresult.MpSuccessActivity;
import com.melsatro.view.router.RouterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.BackendServer;

/** Jobs 11-14 of the buy flow: purchase detail and discounts, paying, the payment result, the countdown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PaymentJobsTest {

    // ------------------------------------------------------------------ jobs

    @Test
    public void purchaseDetailShowsFaresTotalPromoPassengersAndTerms() throws Exception {
        // Two passengers, so the summary line and the origin price cover both tickets.
        MainActivity main = BuyPath.toPaymentDetail(2);
        assertEquals("2 Pasajes Ida", TestSupport.text(main, R.id.payment_detail_summary_origin_text));
        assertEquals("$ 37000.00", TestSupport.text(main, R.id.payment_detail_summary_origin_price));
        // The total is only required to be no less than the fares, so other charges may vary
        // without breaking the test.
        double total = total(main);
        assertTrue("total " + total, total >= 37000);
        TestSupport.drawTo(main, "job11-purchase-detail");

        // The promotion code offered for the service.
        assertEquals(View.VISIBLE, main.findViewById(R.id.payment_detail_coupon_container).getVisibility());
        ((EditText) main.findViewById(R.id.payment_detail_coupon_text)).setText("VERANO10");
        // The coupon is checked by the backend, so the test polls until the shown total falls
        // below the one read before.
        main.findViewById(R.id.payment_detail_coupon_button).performClick();
        TestSupport.waitUntil("the promotion", () -> total(main) < total);
        // After a valid coupon the button hides while its container stays visible.
        assertEquals(View.GONE, main.findViewById(R.id.payment_detail_coupon_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.payment_detail_coupon_container).getVisibility());

        // A community discount shows in place of the promotion; dropping it brings the promotion back.
        double promoTotal = total(main);
        // students picks the Estudiantes community and fills its field; the new total arrives
        // asynchronously, so the wait compares against the promotion total.
        Spinner communities = students(main);
        TestSupport.waitUntil("the community discount", () -> total(main) != promoTotal);
        // While the community discount applies, the second coupon row is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.payment_detail_summary_coupon_2_container).getVisibility());
        double communityTotal = total(main);
        // Position 0 drops the community; the total must then come back to the promotion total,
        // within 0.001 since it is parsed from text.
        communities.setSelection(0);
        TestSupport.waitUntil("the community discount to go", () -> total(main) != communityTotal);
        assertEquals(promoTotal, total(main), 0.001);
        // With the community gone the third row hides and the second one shows again.
        assertEquals(View.GONE, main.findViewById(R.id.payment_detail_summary_coupon_3_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.payment_detail_summary_coupon_2_container).getVisibility());

        main.findViewById(R.id.payment_detail_passengers_button).performClick();
        // The passengers dialog must list one name per passenger, Pasajero1 and Pasajero2 for two
        // tickets.
        String passengers = dialogTexts("passengers");
        assertTrue(passengers, passengers.contains("Pasajero1") && passengers.contains("Pasajero2"));

        main.findViewById(R.id.payment_detail_tyc).performClick();
        // The terms load after the dialog opens, so the dialog text is read again on each poll
        // until the expected word appears.
        TestSupport.waitUntil("the terms", () -> dialogTexts("tyc").contains("intransferible"));
    }

    @Test
    public void payingRegistersTheTravelAndOpensTheCheckout() throws Exception {
        MainActivity main = BuyPath.toPaymentDetail(1);
        // pay fills valid data and returns the first activity the app starts after tapping
        // continue.
        Intent checkout = pay(main);
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        // The checkout address must point at the local backend with a pref query value.
        assertTrue(checkout.getDataString(), checkout.getDataString().startsWith("http://127.0.0.1:8089/checkout/pay?pref="));
        // A travel id above zero and an external reference show the travel was registered before
        // the browser opened.
        assertTrue(TemporalValues.INSTANCE.getTravelId() > 0);
        assertNotNull(TemporalValues.INSTANCE.getExternalReference());
        // The toolbar is hidden once the app hands off to the checkout.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        // The checkout stand-in never charges.
        assertEquals("En Proceso", BackendServer.saleStates.get(TemporalValues.INSTANCE.getExternalReference()));
    }

    @Test
    public void checkoutThatCannotStartShowsAnErrorAndTheCountdownGoesOn() throws Exception {
        MainActivity main = BuyPath.toPaymentDetail(1);
        // Stopping the backend makes the checkout call fail; the finally block starts it again so
        // later tests find a server.
        BackendServer.start(8089).stop();
        try {
            tapPay(main);
            TestSupport.waitUntil("the error", () -> main.getSupportFragmentManager().findFragmentByTag("alert") != null);
            // The failure is reported with the generic service error, and the app stays on the
            // payment detail.
            assertEquals(main.getString(R.string.generic_service_error), BuyPath.shownError());
            assertTrue(TestSupport.current(main) instanceof PaymentDetailFragment);
            // The timer title is read before and after three simulated seconds; any difference
            // shows the countdown kept running after the error.
            String left = timer(main);
            TestSupport.advance(3000);
            assertTrue(left + " then " + timer(main), !left.equals(timer(main)));
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void unpaidPaymentEndsOnTheFailureScreenAndContinueSearchesAgain() throws Exception {
        // The controller is kept so the intent back from the failure screen can be delivered to
        // this same activity with newIntent.
        ActivityController<MainActivity> app = TestSupport.launchPastOnboarding();
        MainActivity main = BuyPath.searchFrom(app.get(), "Buenos Aires", "Rosario", 1, false);
        BuyPath.toPaymentDetailFrom(main, 1);
        pay(main);

        // A pending result leads to the same failure screen as a failed one.
        assertEquals(MpFailActivity.class.getName(), routeResult("mp-cp-pending-intent.aspx").getComponent().getClassName());
        Intent failed = routeResult("mp-cp-failure-intent.aspx");
        assertEquals(MpFailActivity.class.getName(), failed.getComponent().getClassName());
        MpFailActivity fail = Robolectric.buildActivity(MpFailActivity.class, failed).setup().get();
        TestSupport.drawTo(fail, "job13-payment-failed");
        // Continue on the failure screen must start MainActivity.
        fail.findViewById(R.id.buttonContinue).performClick();
        Intent back = shadowOf(fail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // Delivering that intent to the existing activity must reset the flow: the search at step
        // 0 with the toolbar shown again.
        app.newIntent(back);
        SearchFragment search = BuyPath.waitFor(main, SearchFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(0, BuyPath.model(search).get_currentStep());
    }

    @Test
    public void paidSaleReachesTheSuccessScreenAndTheTrips() throws Exception {
        ActivityController<MainActivity> app = TestSupport.launchPastOnboarding();
        MainActivity main = BuyPath.searchFrom(app.get(), "Buenos Aires", "Rosario", 1, false);
        BuyPath.toPaymentDetailFrom(main, 1);
        pay(main);
        // The sale is marked sold under the external reference saved at pay, so the backend
        // reports it as sold to the confirmation call below.
        BackendServer.saleStates.put(TemporalValues.INSTANCE.getExternalReference(), "Vendido");

        Intent done = routeResult("mp-cp-success-intent.aspx");
        assertEquals(MpSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The one-slot array lets the anonymous callback hand its result to the test; onError
        // stores null, so an error keeps waitUntil polling instead of passing.
        Boolean[] confirmed = new Boolean[1];
        new ConfirmTravel(main).execute(new ConfirmTravelRequest(TemporalValues.INSTANCE.getTravelId()), new BaseServiceResponse<Boolean>() {
            @Override public void onSuccess(Boolean result) { confirmed[0] = result; }
            @Override public void onError(String error) { confirmed[0] = null; }
        });
        TestSupport.waitUntil("the travel confirmation", () -> confirmed[0] != null);
        assertEquals(Boolean.TRUE, confirmed[0]);
        // The success screen is built from the routed intent only after the travel is confirmed.
        MpSuccessActivity success = Robolectric.buildActivity(MpSuccessActivity.class, done).setup().get();
        TestSupport.drawTo(success, "job13-payment-done");
        success.findViewById(R.id.buttonContinue).performClick();
        Intent back = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // After the new intent the activity goes through a pause and resume before the trips
        // screen is expected.
        app.newIntent(back);
        app.pause().resume();
        TripsFragment trips = BuyPath.waitFor(main, TripsFragment.class);
        // The trip list fills asynchronously; the bought trip must show its destination.
        TestSupport.waitUntil("the bought trip", () -> TestSupport.texts(trips.getView()).toString().contains("Rosario"));
    }

    @Test
    public void reservationCountdownShowsTheTimeLeftAndTimesOut() throws Exception {
        MainActivity main = BuyPath.toPassengerData(1);
        // The reservation starts at ten minutes, so the first read is 10:00 or already 09:5x;
        // after one simulated minute it must read 08:5x.
        assertTrue(timer(main), timer(main).startsWith("09:5") || timer(main).equals("10:00"));
        TestSupport.advance(60_000);
        assertTrue(timer(main), timer(main).startsWith("08:5"));

        // A call still running at 00:00 is cancelled with the reservation.
        BuyPath.fillPassenger(main, 1, "Juan", "Pérez", "30123456", 15, 6, 1980);
        // 60 s plus 8 min 50 s is 590 s in all, leaving about ten seconds of the ten minutes when
        // continue is tapped.
        TestSupport.advance(8 * 60_000 + 50_000);
        main.findViewById(R.id.payment_data_continue).performClick();
        // The passenger call is tracked in PendingAsyncTasks under PasajerosAgregar3 while it
        // runs.
        assertTrue(BaseOkHttpService.PendingAsyncTasks.containsKey("PasajerosAgregar3"));
        // Ten more minutes passes the end: the error screen must show and every pending call must
        // be removed.
        TestSupport.advance(10 * 60_000);
        assertTrue(TestSupport.current(main) instanceof ErrorFragment);
        assertTrue(BaseOkHttpService.PendingAsyncTasks.isEmpty());
        // A real pause lets the thread of the cancelled call return before the error screen is
        // checked.
        Thread.sleep(500);
        TestSupport.waitUntil("the cancelled call", () -> true);
        ErrorFragment error = (ErrorFragment) TestSupport.current(main);
        assertTrue(TestSupport.texts(error.getView()).contains(main.getString(R.string.general_timeout_title)));
        TestSupport.drawTo(main, "job14-timeout");
    }

    // ------------------------------------------------------------------ rules and errors

    @Test
    public void discountCouponAndCommunityDiscountChangeTheTotal() throws Exception {
        // The total is read once and every later step is compared with it.
        MainActivity main = BuyPath.toPaymentDetail(1);
        double total = total(main);

        // A community discounted per purchase asks for its fields first.
        Spinner communities = students(main);
        // Choosing the community must lower the total; choosing position 0 must bring back exactly
        // the same number, so plain == on the parsed doubles works.
        TestSupport.waitUntil("the community discount", () -> total(main) < total);
        communities.setSelection(0);
        TestSupport.waitUntil("the discount to go", () -> total(main) == total);

        // An expired coupon is refused; a valid one shows its own discount row.
        coupon(main, "VENCIDO");
        assertEquals(total, total(main), 0.001);
        assertEquals(View.GONE, main.findViewById(R.id.payment_detail_summary_special_coupon_container).getVisibility());
        // A valid code lowers the total and shows the special coupon row.
        coupon(main, "CUPON15");
        TestSupport.waitUntil("the coupon", () -> total(main) < total);
        assertEquals(View.VISIBLE, main.findViewById(R.id.payment_detail_summary_special_coupon_container).getVisibility());
    }

    /** Job 11: the coupon dialog opened again validates the coupon it shows; recreated (e.g. on rotation) it closes. */
    @Test
    public void couponDialogShowsTheCouponAndClosesWhenRecreated() throws Exception {
        // Launched through a controller so the activity can be recreated later.
        ActivityController<MainActivity> c = TestSupport.launchPastOnboarding();
        MainActivity main = BuyPath.toPaymentDetailFrom(BuyPath.searchFrom(c.get(), "Buenos Aires", "Rosario", 1, false), 1);
        coupon(main, "CUPON15");
        double discounted = total(main);
        // Opening the dialog again must show the code already applied.
        main.findViewById(R.id.enter_discount_coupon_button).performClick();
        DialogFragment d = dialog(main, "discount_coupon_dialog");
        assertEquals("CUPON15", ((EditText) d.getView().findViewById(R.id.edit_text_coupon_input)).getText().toString());
        // Validating the same code must close the dialog and leave the total unchanged.
        d.getView().findViewById(R.id.button_validate).performClick();
        TestSupport.waitUntil("the coupon sent", () -> main.getSupportFragmentManager().findFragmentByTag("discount_coupon_dialog") == null
                && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        assertEquals(discounted, total(main), 0.001);

        main.findViewById(R.id.enter_discount_coupon_button).performClick();
        dialog(main, "discount_coupon_dialog");
        // Recreating while the dialog is open must close it and keep the payment detail on screen.
        MainActivity again = c.recreate().get();
        TestSupport.waitUntil("the dialog closed", () -> again.getSupportFragmentManager().findFragmentByTag("discount_coupon_dialog") == null);
        assertTrue(TestSupport.current(again) instanceof PaymentDetailFragment);
    }

    /** Job 11: a community field with options keeps the chosen option when the list builds its row again. */
    @Test
    public void communityFieldKeepsItsOptionWhenItsRowIsBuiltAgain() {
        MainActivity main = TestSupport.launchToSearch();
        // One field with two options, Alumno and Docente, is enough to check that a chosen option
        // is kept.
        com.melsatro.entities.Comunidad community = new com.melsatro.entities.Comunidad();
        com.melsatro.entities.CampoValidacion field = new com.melsatro.entities.CampoValidacion();
        field.setCodigo("TipoCredencial");
        field.setValoresPosibles(new java.util.ArrayList<>(java.util.List.of(new NameValue("Alumno", "A"), new NameValue("Docente", "D"))));
        community.getCamposValidacion().add(field);
        java.util.List<NameValue> values = new java.util.ArrayList<>();
        // The adapter writes the chosen values into the values list, which the test reads back.
        com.melsatro.adapters.CommunityFieldsAdapter adapter = new com.melsatro.adapters.CommunityFieldsAdapter(main, community, values);
        // A null convertView makes the adapter build a new row each time.
        View row = adapter.getView(0, null, null);
        // The row is attached to the window and time is advanced so the spinner's selection
        // callback runs.
        main.addContentView(row, new android.view.ViewGroup.LayoutParams(-1, -2));
        TestSupport.advance(100);
        ((Spinner) row.findViewById(R.id.community_validation_type)).setSelection(1);
        // Position 1 is Docente, whose value D must land in the first entry of values.
        TestSupport.advance(100);
        assertEquals("D", values.get(0).getValue());
        ((android.view.ViewGroup) row.getParent()).removeView(row);
        // A row built again from scratch must show the stored option, position 1, not fall back to
        // the first one.
        View again = adapter.getView(0, null, null);
        main.addContentView(again, new android.view.ViewGroup.LayoutParams(-1, -2));
        TestSupport.advance(100);
        assertEquals("D", values.get(0).getValue());
        assertEquals(1, ((Spinner) again.findViewById(R.id.community_validation_type)).getSelectedItemPosition());
    }

    /** Job 11 rules: a community rebuilt from a parcel (saved state) keeps its kind of discount. */
    @Test
    public void communityKeepsItsDiscountKindThroughAParcel() {
        Comunidad community = new Comunidad("Estudiantes");
        community.setTipoDescuento(Comunidad.TipoDescuento.PorCompra);
        // Writes the community to a parcel and reads it back; its discount kind must survive.
        assertEquals(Comunidad.TipoDescuento.PorCompra, TestSupport.reparcel(community, Comunidad.CREATOR).getTipoDescuento());
    }

    /** Job 11 rules: a community field not yet given a type goes through a parcel (as a text field). */
    @Test
    public void untypedCommunityFieldGoesThroughAParcel() {
        CampoValidacion field = new CampoValidacion();
        field.setCodigo("NroTarjeta");
        // A field whose type was never set must come back as a TEXTO field with its code kept.
        CampoValidacion back = TestSupport.reparcel(field, CampoValidacion.CREATOR);
        assertEquals("NroTarjeta", back.getCodigo());
        assertEquals(CampoValidacion.TipoInput.TEXTO, back.getTipo());
    }

    /** Job 11 rules: a fare breakdown rebuilt from a parcel (saved state) keeps its bonified charge. */
    @Test
    public void fareBreakdownKeepsItsBonifiedChargeThroughAParcel() {
        TarifaValores fares = new TarifaValores();
        fares.setCargoBonificado(150.5);
        fares.setTotal(18500);
        // Both the bonified charge and the total must survive the parcel round trip.
        TarifaValores back = TestSupport.reparcel(fares, TarifaValores.CREATOR);
        assertEquals(150.5, back.getCargoBonificado(), 0.001);
        assertEquals(18500, back.getTotal(), 0.001);
    }

    /** The passengers dialog's list is sized to its rows; with no rows it gets no height, not a negative one. */
    @Test
    public void listSizedToNoRowsGetsNoHeight() {
        // A list with no rows, wrap-content height and a two-pixel divider.
        android.widget.ListView list = new android.widget.ListView(org.robolectric.RuntimeEnvironment.getApplication());
        list.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setDividerHeight(2);
        list.setAdapter(new android.widget.ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, new java.util.ArrayList<String>()));
        com.melsatro.utils.UIUtils.setListViewHeightBasedOnChildren(list);
        // The helper must set a height of 0 for an empty list, not a negative one.
        assertEquals(0, list.getLayoutParams().height);
    }

    @Test
    public void contactDataIsCheckedBeforePaying() throws Exception {
        MainActivity main = BuyPath.toPaymentDetail(1);
        View pay = main.findViewById(R.id.payment_detail_continue);
        // Without the terms accepted, the first click must report that error.
        pay.performClick();
        assertEquals(main.getString(R.string.payment_detail_accept_tyc_error), BuyPath.shownError());
        main.findViewById(R.id.payment_detail_tyc_check).performClick();
        ((EditText) main.findViewById(R.id.payment_detail_email)).setText("juan.example.com");
        // An email without an at sign is refused.
        pay.performClick();
        assertEquals(main.getString(R.string.payment_detail_email_error), BuyPath.shownError());
        ((EditText) main.findViewById(R.id.payment_detail_email)).setText("juan@example.com");
        ((EditText) main.findViewById(R.id.inputPhoneAreaCode)).setText("");
        pay.performClick();
        // An empty area code is refused once the email is valid.
        assertEquals(main.getString(R.string.payment_detail_phone_area_code_error), BuyPath.shownError());
        ((EditText) main.findViewById(R.id.inputPhoneAreaCode)).setText("11");
        ((EditText) main.findViewById(R.id.inputPhoneNumber)).setText("1234");
        pay.performClick();
        // A four-digit number is refused, while tapPay's eight digits pass.
        assertEquals(main.getString(R.string.payment_detail_phone_number_error), BuyPath.shownError());
        assertTrue(TestSupport.current(main) instanceof PaymentDetailFragment);
        // After each refusal the app stays on the payment detail and starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Accepts the terms, enters valid contact data and pays; returns the browser intent. */
    private static Intent pay(MainActivity main) {
        // tapPay clicks the terms checkbox, so it must run only once per screen, since a second
        // click would clear it.
        tapPay(main);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array the moment it appears.
        TestSupport.waitUntil("the checkout", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts RouterActivity as the browser's return does; returns the screen it leads to. */
    private static Intent routeResult(String status) {
        // Clears activities started earlier, such as the checkout, so the poll below returns only
        // what the router starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent link = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RouterActivity.class).putExtra("mp_status", status);
        Activity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil("the payment result", () -> {
            // Each poll moves the clock half a second, giving delayed work in the router time to
            // run before the started intent is checked.
            TestSupport.advance(500);
            return (next[0] = shadowOf(router).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Accepts the terms, enters valid contact data and taps continue. */
    private static void tapPay(MainActivity main) {
        main.findViewById(R.id.payment_detail_tyc_check).performClick();
        ((EditText) main.findViewById(R.id.payment_detail_email)).setText("juan@example.com");
        ((EditText) main.findViewById(R.id.inputPhoneAreaCode)).setText("11");
        ((EditText) main.findViewById(R.id.inputPhoneNumber)).setText("12345678");
        // Continue runs the app's checks, which pass with this data.
        main.findViewById(R.id.payment_detail_continue).performClick();
    }

    private static double total(MainActivity main) {
        // Strips the dollar sign and turns a comma decimal mark into a dot, e.g. "$ 37000,00"
        // becomes 37000.0; a text with a thousands separator would not parse.
        return Double.parseDouble(TestSupport.text(main, R.id.payment_detail_summary_total_price).replace("$", "").replace(",", ".").trim());
    }

    private static String timer(MainActivity main) {
        // The countdown is the title of the timer item in the toolbar menu.
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_timer).getTitle());
    }

    /** Chooses the students' community and fills its one field. */
    private static Spinner students(MainActivity main) {
        Spinner communities = main.findViewById(R.id.payment_detail_community_spinner);
        // Selecting the community opens its fields dialog, which is filled and accepted below.
        communities.setSelection(position(communities, "Estudiantes"));
        DialogFragment fields = dialog(main, "communityFields");
        ((EditText) fields.getView().findViewById(R.id.community_validation_input)).setText("123456");
        fields.getView().findViewById(R.id.community_fields_accept).performClick();
        return communities;
    }

    private static void coupon(MainActivity main, String code) {
        // Waits only for the progress overlay to clear, not for any result; callers check the
        // total themselves.
        main.findViewById(R.id.enter_discount_coupon_button).performClick();
        DialogFragment d = dialog(main, "discount_coupon_dialog");
        ((EditText) d.getView().findViewById(R.id.edit_text_coupon_input)).setText(code);
        d.getView().findViewById(R.id.button_validate).performClick();
        TestSupport.waitUntil("the coupon check", () -> main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        // The dialog fragment is added before its view exists, so both are waited for before it is
        // returned.
        TestSupport.waitUntil(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the latest dialog (waiting for it to show). */
    private static String dialogTexts(String what) {
        // Waits for a dialog that is showing, then reads every text in its window.
        TestSupport.waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return TestSupport.texts(d.getWindow().getDecorView()).toString();
    }

    private static int position(Spinner spinner, String label) {
        // Matches items by their string form; an AssertionError is thrown if the label is not in
        // the list.
        for (int i = 0; i < spinner.getCount(); i++)
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(label)) return i;
        throw new AssertionError("no " + label);
    }
}
