/*
 * Drives the services list through Robolectric as a user would, on a 360x640 dp xxhdpi screen.
 * Each test reaches the list through the TestSupport helpers, or through searchAgain, which picks
 * stops and submits the form. It then reads the list's adapter, taps toolbar items, dialog rows,
 * switches and seek-bar thumbs, and polls with waitUntil until the list or screen changes. Dialogs
 * are found either as the latest shown Dialog or as fragments by tag. The class has no fields, so
 * tests share no state of their own, and several of them save screens as pictures by name.
 */
package com.melsatro;

import static com.melsatro.SearchJobsTest.alert;
import static com.melsatro.SearchJobsTest.daysAhead;
import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.pickStop;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatro.entities.SearchResult;
import com.melsatro.entities.Servicio;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.view.fragments.OutOfServiceFragment;
import com.melsatro.view.fragments.search.SearchFragment;
import com.melsatro.view.fragments.search.TicketSelectionFragment;
import com.melsatro.widgets.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 5-7: the services list, its filter and sort, and the info and payment-types dialogs of a row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ResultsJobsTest {

    private static ListView list(MainActivity main) {
        // Every helper below goes through this lookup, so the results screen must be current.
        // Otherwise findViewById returns null and the caller fails with a NullPointerException.
        return main.findViewById(R.id.ticket_selection_list);
    }

    /** "HH:mm company" of each listed service, in order. */
    private static List<String> rows(MainActivity main) {
        ListView list = list(main);
        List<String> out = new ArrayList<>();
        // Counts the adapter's items rather than the ListView's children, so services that are off
        // screen or never laid out are still listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Servicio s = (Servicio) list.getAdapter().getItem(i);
            // %tR prints the departure value as 24-hour hours and minutes. A service leaving at
            // seven in the morning therefore gives "07:00" followed by a space and its company
            // text.
            out.add(String.format("%tR %s", s.getSale(), s.getDescripcionTransporte()));
        }
        return out;
    }

    private static View row(MainActivity main, int position) {
        ListView list = list(main);
        // Asks the adapter for a new row view with no recycled view, so any position can be
        // inspected whether or not the ListView has laid it out.
        View row = list.getAdapter().getView(position, null, list);
        // Measures at exactly 1080 px wide with unbounded height. That is 360 dp at the xxhdpi
        // density of 3 set in the class qualifiers, so texts and visibilities come from a real
        // screen width.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return row;
    }

    /** Taps a toolbar item as the user does: the real item of the activity's options menu. */
    private static Dialog menu(MainActivity main, int itemId) {
        // Takes the item from the toolbar's own menu, so the test fails if the activity did not
        // inflate or show it, instead of faking a MenuItem.
        android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        main.onOptionsItemSelected(item);
        // Idles the main looper so work posted by the handler runs and the dialog is shown before
        // getLatestDialog is asked for it. Without the idle, the call could return an older dialog
        // or null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The toggle button of the filter or sort row that shows the given name. */
    private static View toggle(Dialog d, int listId, int nameId, int buttonId, String name) {
        ViewGroup list = d.findViewById(listId);
        // Matches rows by their shown name, not by position, so a change in row order does not
        // break the tests.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Returns the row's toggle button, not the row, because the callers click the button.
            if (((TextView) item.findViewById(nameId)).getText().toString().equals(name)) return item.findViewById(buttonId);
        }
        // The failure message lists every text in the list, to show which names were there
        // instead.
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    /** Drags a RangeSeekBar thumb from one place to another, given as fractions of its track. */
    private static void drag(RangeSeekBar<?> bar, float from, float to) {
        // r is 12 dp in pixels and is kept off each end of the bar, and w is the span left
        // between. At density 3, r is 36 px, so on a bar 1000 px wide w is 928 and a fraction of
        // 20/24 lands at x = 36 + 773.3, about 809. y is the bar's vertical middle.
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r, y = bar.getHeight() / 2f;
        // All three events share t as their down time, and their event times t, t+50 and t+100
        // keep down, move and up in order. The thumb is grabbed at `from` and released at `to`.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + from * w, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r + to * w, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r + to * w, y, 0));
    }

    private static void searchAgain(MainActivity main, String origin, String destination) {
        pickStop(main, true, origin);
        pickStop(main, false, destination);
        main.findViewById(R.id.search_search).performClick();
        // Waits for a state that is neither the results list nor showing the progress overlay.
        // This fits the searches this helper is used for, which end in an alert or another screen
        // rather than in results.
        waitUntil("the search to end", () -> !(current(main) instanceof TicketSelectionFragment)
                && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
    }

    /** Job 5: search -> the day's services with fares, seats and company logos. */
    @Test
    public void searchServices() throws Exception {
        // Searches from the stop matching "Buenos" to the one matching "Rosa" two days ahead.
        // Three services are expected, in departure order.
        MainActivity main = TestSupport.searchServices("Buenos", "Rosa", 1, daysAhead(2), null);
        assertTrue(current(main) instanceof TicketSelectionFragment);
        assertEquals(List.of("07:00 Rutas del Sur", "13:30 Pampa Bus", "23:15 Rutas del Sur"), rows(main));
        View first = row(main, 0);
        // Reads the fare, time and logo from the measured row built by row(), not from a view
        // drawn in the list.
        assertEquals("$ 18500", ((TextView) first.findViewById(R.id.ticket_selection_item_price_final)).getText().toString());
        assertEquals("07:00 hs", ((TextView) first.findViewById(R.id.ticket_selection_item_closing_hour)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ticket_selection_item_company_img).getVisibility());
        assertEquals("Buenos Aires (Retiro)", TestSupport.text(main, R.id.ticket_selection_origin));
        TestSupport.drawTo(main, "results");
    }

    /** Job 5 rules: a chosen service passed on in a parcel keeps its service code. */
    @Test
    public void chosenServiceKeepsItsCodeThroughAParcel() {
        // Only the service code is set, so the check below shows that writing and reading a
        // SearchResult through a Parcel carries that code, read back through getServiceCode.
        Servicio s = new Servicio();
        s.setCodigoServicio("RS-0700");
        SearchResult back = TestSupport.reparcel(new SearchResult(s), SearchResult.CREATOR);
        assertEquals("RS-0700", back.getServiceCode());
    }

    /** Job 5 rules: no services and sold out are told and lead back to the search; out of service opens OutOfServiceFragment. */
    @Test
    public void noServicesSoldOutAndOutOfService() throws Exception {
        // Runs three searches one after another on the same activity. alert() dismisses each
        // alert, and the test waits to be back on the form, before the next searchAgain picks
        // stops there.
        MainActivity main = TestSupport.launchToSearch();
        searchAgain(main, "Buenos", "Mendoza");
        assertEquals(main.getString(R.string.ticket_no_results), alert(main));
        waitUntil("back on the search", () -> current(main) instanceof SearchFragment);

        searchAgain(main, "Buenos", "Bahía");
        assertEquals(main.getString(R.string.ticket_sold_out), alert(main));
        waitUntil("back on the search", () -> current(main) instanceof SearchFragment);

        searchAgain(main, "Mendoza", "Bahía");
        waitUntil("the out of service screen", () -> current(main) instanceof OutOfServiceFragment);
        // Collects every text under the out-of-service fragment's view, so the message is found
        // wherever its layout places it.
        List<String> shown = texts(current(main).getView());
        assertTrue(shown.toString(), shown.contains("Servicio suspendido"));
        TestSupport.drawTo(main, "out-of-service");
    }

    /** Job 5 rules: the buy flow read back from a parcel (as after the process was ended) has its search again. */
    @Test
    public void buyFlowReadBackFromAParcelKeepsItsSearch() throws Exception {
        MainActivity main = TestSupport.searchServices("Buenos", "Rosa", 1, daysAhead(2), null);
        // Writes the current screen's flow to a Parcel, as the system does when the process is
        // ended, and reads it back with BuyFlow.CREATOR.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        ((BuyFlow) current(main).getFlow()).writeToParcel(parcel, 0);
        // Rewinds to the start before reading. Without this, createFromParcel would read from the
        // end of what was written.
        parcel.setDataPosition(0);
        BuyFlow restored = BuyFlow.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The restored flow is handed the activity's navigation manager before use. The asserts
        // then check that its model came back at step 2 with the searched origin.
        restored.setNavigation(main.getNavigationManager());
        assertNotNull(restored.getModel());
        assertEquals(2, restored.getModel().get_currentStep());
        assertEquals("Buenos Aires (Retiro)", restored.getModel().get_origin().getDescripcion());
    }

    /** Job 6: the toolbar's sort orders by price, and its filter keeps only services with offers. */
    @Test
    public void filterAndSortResults() throws Exception {
        // This route has two services, listed in departure order before any sort.
        MainActivity main = TestSupport.searchServices("Buenos", "Córdoba", 1, daysAhead(2), null);
        assertEquals(List.of("09:30 Pampa Bus", "21:00 Andes Express"), rows(main));

        Dialog sort = menu(main, R.id.action_sort);
        // After "Precio" is chosen and applied, the test expects the 21:00 service first, so in
        // this data it has the lower price.
        toggle(sort, R.id.sort_list, R.id.sort_item_name, R.id.sort_item_image, "Precio").performClick();
        SearchJobsTest.drawWindow(sort.getWindow().getDecorView(), "results-sort-dialog");
        sort.findViewById(R.id.sort_apply).performClick();
        waitUntil("the list by price", () -> rows(main).get(0).startsWith("21:00"));

        Dialog filter = menu(main, R.id.action_filter);
        ((android.widget.Switch) filter.findViewById(R.id.filter_only_offers)).performClick();
        SearchJobsTest.drawWindow(filter.getWindow().getDecorView(), "results-filter-dialog");
        filter.findViewById(R.id.dialog_filter_apply).performClick();
        // Polls rather than asserting at once, since the list is expected to change only after the
        // apply click's work has run.
        waitUntil("the list with offers", () -> rows(main).size() == 1);
        assertEquals(List.of("09:30 Pampa Bus"), rows(main));
    }

    /** Job 6 rules: companies, qualities, hour and price ranges and e-ticket only narrow the list; the filter is kept between openings. */
    @Test
    public void filterCriteria() {
        MainActivity main = TestSupport.searchServices("Buenos", "Rosa", 1, daysAhead(2), null);
        assertEquals(List.of("07:00 Rutas del Sur", "13:30 Pampa Bus", "23:15 Rutas del Sur"), rows(main));

        // Each menu() call shows a new dialog, so filter state kept between openings shows in what
        // later steps leave in the list.
        Dialog filter = menu(main, R.id.action_filter);
        toggle(filter, R.id.filter_company_list, R.id.dialog_filter_item_name, R.id.dialog_filter_item_image, "Rutas del Sur").performClick();
        filter.findViewById(R.id.dialog_filter_apply).performClick();
        waitUntil("one company", () -> rows(main).size() == 2);
        assertEquals(List.of("07:00 Rutas del Sur", "23:15 Rutas del Sur"), rows(main));

        filter = menu(main, R.id.action_filter);
        ((android.widget.Switch) filter.findViewById(R.id.filter_only_eticket)).performClick();
        filter.findViewById(R.id.dialog_filter_apply).performClick();
        waitUntil("e-ticket only", () -> rows(main).size() == 1);
        assertEquals(List.of("07:00 Rutas del Sur"), rows(main));

        // Back to all companies and services, then the hour range up to 20 h drops the 23:15.
        filter = menu(main, R.id.action_filter);
        // Tapping the "all" row clears the company choice, and a second click turns the e-ticket
        // switch back off. Both rely on the dialog keeping the earlier state.
        toggle(filter, R.id.filter_company_list, R.id.dialog_filter_item_name, R.id.dialog_filter_item_image, main.getString(R.string.ticket_filter_all)).performClick();
        ((android.widget.Switch) filter.findViewById(R.id.filter_only_eticket)).performClick();
        // The hours bar is the container's first child. Dragging its right thumb from the end (1)
        // to 20/24 of the track must show "20", and the 23:15 service then drops out.
        drag((RangeSeekBar<?>) ((ViewGroup) filter.findViewById(R.id.filter_hours_container)).getChildAt(0), 1f, 20 / 24f);
        assertEquals("20", ((TextView) filter.findViewById(R.id.filter_hours_right)).getText().toString());
        filter.findViewById(R.id.dialog_filter_apply).performClick();
        waitUntil("hours up to 20", () -> rows(main).size() == 2);
        assertEquals(List.of("07:00 Rutas del Sur", "13:30 Pampa Bus"), rows(main));

        // A minimum price above the cheapest fare drops it.
        filter = menu(main, R.id.action_filter);
        // Moves the price bar's left thumb from 0 to 6% of the track to raise the minimum price.
        // The hour limit from the last opening still holds, so of 07:00 and 13:30 only 13:30 is
        // left: the 07:00 fare falls below the minimum.
        drag((RangeSeekBar<?>) ((ViewGroup) filter.findViewById(R.id.filter_price_container)).getChildAt(0), 0f, 0.06f);
        filter.findViewById(R.id.dialog_filter_apply).performClick();
        waitUntil("a minimum price", () -> rows(main).size() == 1);
        assertEquals(List.of("13:30 Pampa Bus"), rows(main));
    }

    /** Job 7: a row's info icon opens the service info, its discount box the payment types with the company's communities. */
    @Test
    public void serviceInfoAndPaymentTypes() throws Exception {
        MainActivity main = TestSupport.searchServices("Buenos", "Rosa", 1, daysAhead(2), null);
        // The click on row 1's info icon, in a row view built by row(), must open the fragment
        // tagged "serviceInfo". Its content loads later, hence the second wait for the addresses.
        row(main, 1).findViewById(R.id.ticket_selection_item_info).performClick();
        waitUntil("the service info", () -> main.getSupportFragmentManager().findFragmentByTag("serviceInfo") != null);
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("serviceInfo");
        waitUntil("the service's addresses", () -> texts(info.getDialog().getWindow().getDecorView()).toString().contains("Terminal"));
        List<String> shown = texts(info.getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.toString().contains("WiFi"));
        SearchJobsTest.drawWindow(info.getDialog().getWindow().getDecorView(), "results-service-info");
        // dismissNow removes the info dialog at once, so the discount tap below starts with no
        // dialog left over.
        info.dismissNow();

        row(main, 1).findViewById(R.id.ticket_selection_item_discount365_container).performClick();
        waitUntil("the payment types", () -> main.getSupportFragmentManager().findFragmentByTag("servicePaymentTypes") != null);
        DialogFragment types = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("servicePaymentTypes");
        View window = types.getDialog().getWindow().getDecorView();
        // The communities are read only once the loading view is GONE. Before that, the text
        // asserted below may not be there yet.
        waitUntil("the communities", () -> window.findViewById(R.id.ticket_service_payment_types_benefits_loading).getVisibility() == View.GONE);
        assertTrue(texts(window).toString(), texts(window).toString().contains("Estudiantes"));
        SearchJobsTest.drawWindow(window, "results-payment-types");
    }

    /** Job 6 rules: services without a quality or company code share one filter row each. */
    @Test
    public void filterWithServicesWithoutQualityOrCompany() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        // Two services carry only a fare (1000 and 1001), with no quality or company code set.
        List<Servicio> services = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Servicio s = new Servicio();
            s.setTarifa(1000 + i);
            services.add(s);
        }
        // Builds the filter dialog straight from FilterDialogFragment.newInstance with a no-op
        // callback, so no search is needed to feed it services.
        Dialog filter = com.melsatro.dialogs.FilterDialogFragment.newInstance(main, services, null, f -> { });
        filter.show();
        // For two services lacking both codes, each of the two lists must end up with exactly two
        // rows.
        assertEquals(2, ((ViewGroup) filter.findViewById(R.id.filter_quality_list)).getChildCount());
        assertEquals(2, ((ViewGroup) filter.findViewById(R.id.filter_company_list)).getChildCount());
    }

    /** Job 7: the payment types, recreated with the screen (e.g. on rotation), still select their service. */
    @Test
    public void paymentTypesSelectAfterRecreation() {
        // The ActivityController lets the test recreate the activity. After recreate(), c.get() is
        // a new instance, so the code that follows uses main.
        org.robolectric.android.controller.ActivityController<MainActivity> c = TestSupport.launchPastOnboarding();
        TestSupport.searchFrom(TestSupport.awaitSearch(c.get()), "Buenos", "Rosa", 1, daysAhead(2), null);
        row(c.get(), 1).findViewById(R.id.ticket_selection_item_discount365_container).performClick();
        waitUntil("the payment types", () -> c.get().getSupportFragmentManager().findFragmentByTag("servicePaymentTypes") != null);
        MainActivity main = c.recreate().get();
        // Waits both for the restored fragment and for its dialog, because a restored
        // DialogFragment may be found before its dialog exists.
        waitUntil("the payment types again", () -> main.getSupportFragmentManager().findFragmentByTag("servicePaymentTypes") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("servicePaymentTypes")).getDialog() != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("servicePaymentTypes")).getDialog()
                .findViewById(R.id.ticket_service_payment_types_select_btn).performClick();
        // Reaching seat selection from the restored dialog's select button shows that the
        // recreated dialog still knows which service it was opened for.
        waitUntil("the seats", () -> current(main) instanceof com.melsatro.view.fragments.SeatSelectionFragment);
    }
}
