/*
 * Drives the search form through Robolectric. The tests cover stops picked in the dialog tagged
 * "searchPlace", the SQLite stop cache and how old it may get, the calendar activity started for a
 * result, the passenger count, and the checks that refuse incomplete or out-of-order input. The
 * package-private static helpers are shared, and daysAhead, alert and drawWindow are also imported
 * by ResultsJobsTest. Each test launches its own activity through TestSupport. Alerts are read
 * with alert(), which dismisses them so the next step can raise another.
 */
package com.melsatro;

import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.pickDate;
import static com.melsatro.TestSupport.pickStop;
import static com.melsatro.TestSupport.text;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatro.db.DbHelper;
import com.melsatro.db.StoredPreferences;
import com.melsatro.entities.Parada;
import com.melsatro.utils.DateUtils;
import com.melsatro.view.fragments.search.SearchFragment;
import com.melsatro.view.fragments.search.TicketSelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 3 and 4: picking origin, destination, dates and passengers on the search form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchJobsTest {

    static Calendar daysAhead(int days) {
        // Starts from the current time in the default time zone, so the result keeps today's time
        // of day. Calendar.add rolls over months and years: day 30 of a 31-day month plus 3 gives
        // day 2 of the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    /** The message of the alert the app shows (UIUtils.showError), which is then dismissed. */
    static String alert(MainActivity main) {
        // Polls for the fragment tagged "alert" and takes the text of android.R.id.message from
        // its dialog.
        waitUntil("an alert", () -> main.getSupportFragmentManager().findFragmentByTag("alert") != null);
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("alert");
        String shown = ((TextView) f.getDialog().findViewById(android.R.id.message)).getText().toString();
        // Dismisses at once so a later call cannot find and read this same alert again.
        f.dismissNow();
        return shown;
    }

    /** The stops the open ParadasDialog lists (the frequent list, or the filtered one once text is typed). */
    static List<String> dialogStops(MainActivity main, int listId) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("searchPlace");
        // The stops dialog must already be open, or the fragment lookup returns null. The
        // adapter's items are read, so stops scrolled out of view still count.
        ListView list = f.getDialog().findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Parada) list.getAdapter().getItem(i)).getDescripcion());
        return out;
    }

    /** Draws a dialog's window to target/<name>.png. */
    static void drawDialog(DialogFragment f, String name) throws java.io.IOException {
        drawWindow(f.getDialog().getWindow().getDecorView(), name);
    }

    /** Draws a window's root view (e.g. a dialog's) to target/<name>.png. */
    static void drawWindow(android.view.View root, String name) throws java.io.IOException {
        // Measures at exactly 1000 px wide and at most 1900 px tall, so the picture follows the
        // content's height up to that cap. Layout must come after measure and before draw.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1900, android.view.View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        // The target directory must exist, or FileOutputStream throws. Try-with-resources closes
        // the file even if compress fails.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void type(MainActivity main, String typed) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("searchPlace");
        ((TextView) f.getDialog().findViewById(R.id.search_place_select_city_txt)).setText(typed);
        TestSupport.advance(500);
        TestSupport.advance(50);
    }

    static void newSearchForm(MainActivity main) {
        // Going to help and back through the drawer builds a new search form, which loads the
        // stops again. Waiting to leave the form first keeps the second wait from passing at once
        // on the old form.
        main.findViewById(R.id.drawer_help).performClick();
        waitUntil("help", () -> !(current(main) instanceof SearchFragment));
        main.findViewById(R.id.drawer_search).performClick();
        waitUntil("the search form", () -> current(main) instanceof SearchFragment);
    }

    /** Job 3: stops typed and picked in ParadasDialog land on the form, and swap exchanges them. */
    @Test
    public void pickOriginAndDestination() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        pickStop(main, true, "Buenos");
        pickStop(main, false, "Rosa");
        assertEquals("Buenos Aires (Retiro)", text(main, R.id.search_origin_btn));
        assertEquals("Rosario", text(main, R.id.search_destination_btn));

        main.findViewById(R.id.search_swap_where).performClick();
        assertEquals("Rosario", text(main, R.id.search_origin_btn));
        assertEquals("Buenos Aires (Retiro)", text(main, R.id.search_destination_btn));
        TestSupport.drawTo(main, "search-stops");
    }

    /** Job 3 rules: the stops come from ParadasTraer into the SQLite cache, which serves them for 2 days. */
    @Test
    public void stopsAreCachedForTwoDays() {
        MainActivity main = TestSupport.launchToSearch();
        // Writes straight into the cached Parada table and renames the stop whose codigo is "ROS".
        // Exactly one row must change, and the made-up name proves later lists came from the
        // cache.
        SQLiteDatabase db = DbHelper.getWritableDb(main);
        ContentValues renamed = new ContentValues();
        renamed.put("descripcion", "Rosario (cache)");
        assertEquals(1, db.update("Parada", renamed, "codigo = ?", new String[]{"ROS"}));
        db.close();

        // A new search form (drawer: help, then search) inside the 2 days reads the cache.
        newSearchForm(main);
        waitUntil("the stops", () -> main.findViewById(R.id.progress_overlay).getVisibility() != android.view.View.VISIBLE);
        // Picking the stop by its cached name succeeds only if the new form read its stops from
        // the cache.
        pickStop(main, true, "Rosario (cache)");

        // After 2 days the stops are fetched again.
        Calendar old = Calendar.getInstance();
        // A last update three days back is past the 2-day limit, so the stops are fetched again.
        // Only "Rosario" then matches "Ros", and the cached name is gone.
        old.add(Calendar.DATE, -3);
        new StoredPreferences(main).setParadasLastUpdate(old);
        newSearchForm(main);
        waitUntil("the stops", () -> main.findViewById(R.id.progress_overlay).getVisibility() != android.view.View.VISIBLE);
        main.findViewById(R.id.search_origin_btn).performClick();
        waitUntil("the stops dialog", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        type(main, "Ros");
        assertEquals(List.of("Rosario"), dialogStops(main, R.id.search_place_filter_cities_list));
    }

    /** Job 3 rules: stops read back from the cache keep the server's order (Córdoba before Bahía Blanca). */
    @Test
    public void cachedStopsKeepTheirOrder() {
        MainActivity main = TestSupport.launchToSearch();
        newSearchForm(main);
        waitUntil("the stops", () -> main.findViewById(R.id.progress_overlay).getVisibility() != android.view.View.VISIBLE);
        main.findViewById(R.id.search_origin_btn).performClick();
        waitUntil("the stops dialog", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        // "ba" matches both names anywhere in them and in any case ("Córdoba" ends in "ba"). The
        // expected order is the server's, not the alphabet's.
        type(main, "ba");
        assertEquals(List.of("Córdoba", "Bahía Blanca"), dialogStops(main, R.id.search_place_filter_cities_list));
    }

    /** Job 3 rules: stops searched before come first (minus the other end), and typing filters, also when text is deleted. */
    @Test
    public void frequentStopsFirstAndTypingFilters() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        main.findViewById(R.id.search_origin_btn).performClick();
        waitUntil("the stops dialog", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        // Before any search, the frequent list holds six stops.
        List<String> first = dialogStops(main, R.id.search_place_frequent_cities_list);
        assertEquals(6, first.size());
        drawDialog((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("searchPlace"), "search-stops-dialog");
        // Each call replaces the whole text. "ba" gives two stops, "bahía" narrows to one, and "b"
        // widens again to three, so deleting text brings dropped stops back.
        type(main, "ba");
        assertEquals(List.of("Córdoba", "Bahía Blanca"), dialogStops(main, R.id.search_place_filter_cities_list));
        type(main, "bahía");
        assertEquals(List.of("Bahía Blanca"), dialogStops(main, R.id.search_place_filter_cities_list));
        type(main, "b");
        assertEquals(List.of("Buenos Aires (Retiro)", "Córdoba", "Bahía Blanca"), dialogStops(main, R.id.search_place_filter_cities_list));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("searchPlace")).dismissNow();

        // A search Mar del Plata -> Buenos Aires makes both frequent; back on the form, the origin
        // dialog lists Mar del Plata first and leaves out the chosen destination.
        pickStop(main, true, "Mar del");
        pickStop(main, false, "Buenos");
        // Searching with Mar del Plata as origin and Buenos Aires as destination is what makes
        // both frequent.
        main.findViewById(R.id.search_search).performClick();
        waitUntil("the results", () -> current(main) instanceof TicketSelectionFragment
                && main.findViewById(R.id.progress_overlay).getVisibility() != android.view.View.VISIBLE);
        // Back goes through the OnBackPressedDispatcher, as the system back button does.
        main.getOnBackPressedDispatcher().onBackPressed();
        waitUntil("the search form", () -> current(main) instanceof SearchFragment);
        main.findViewById(R.id.search_origin_btn).performClick();
        waitUntil("the stops dialog", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        List<String> frequent = dialogStops(main, R.id.search_place_frequent_cities_list);
        assertEquals("Mar del Plata", frequent.get(0));
        // The chosen destination is left out of the origin's frequent list, yet the list still
        // holds six stops.
        assertTrue(frequent.toString(), !frequent.contains("Buenos Aires (Retiro)") && frequent.size() == 6);
        TestSupport.drawTo(main, "search-stops-dialog-behind");
    }

    /** Job 3 rules: the stops' filter, narrowed and then widened or cleared, lists the dropped stops again. */
    @Test
    public void stopsFilterWidensAgain() {
        MainActivity main = TestSupport.launchToSearch();
        main.findViewById(R.id.search_origin_btn).performClick();
        waitUntil("the stops dialog", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("searchPlace");
        ListView all = f.getDialog().findViewById(R.id.search_place_filter_cities_list);
        List<Parada> stops = new ArrayList<>();
        for (int i = 0; i < all.getAdapter().getCount(); i++) stops.add((Parada) all.getAdapter().getItem(i));
        // Builds a separate PlaceListAdapter over the same stops, so the filter is tested apart
        // from the dialog's own adapter.
        com.melsatro.adapters.PlaceListAdapter adapter = new com.melsatro.adapters.PlaceListAdapter(main, stops);
        // Android's Filter works off the calling thread and publishes its results later, hence
        // each waitUntil on the count. Filtering by "" must bring back every stop.
        adapter.getFilter().filter("bahía");
        waitUntil("one stop", () -> adapter.getCount() == 1);
        adapter.getFilter().filter("ba");
        waitUntil("two stops", () -> adapter.getCount() == 2);
        adapter.getFilter().filter("");
        waitUntil("all stops", () -> adapter.getCount() == stops.size());
    }

    /** Job 3: the form's alert and stops dialog, recreated with the screen (e.g. on rotation), keep their message and still set the stop. */
    @Test
    public void searchDialogsAfterRecreation() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = TestSupport.launchPastOnboarding();
        MainActivity first = TestSupport.awaitSearch(c.get());
        // Searching with no stops raises the origin alert, which must still be showing when the
        // activity is recreated.
        first.findViewById(R.id.search_search).performClick();
        waitUntil("an alert", () -> first.getSupportFragmentManager().findFragmentByTag("alert") != null);
        // recreate() replaces the activity, so `first` is stale from here on. The restored alert
        // must keep its message.
        MainActivity main = TestSupport.awaitSearch(c.recreate().get());
        assertEquals(main.getString(R.string.search_error_select_origin), alert(main));

        main.findViewById(R.id.search_origin_btn).performClick();
        waitUntil("the stops dialog", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        // Recreates again with the stops dialog open, then types into and picks from the restored
        // dialog.
        MainActivity again = TestSupport.awaitSearch(c.recreate().get());
        waitUntil("the stops dialog again", () -> again.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        type(again, "Rosa");
        ListView list = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("searchPlace")).getDialog().findViewById(R.id.search_place_filter_cities_list);
        // Clicks position 0 with a view freshly built by the adapter. This is the first and only
        // match for "Rosa", and the restored dialog must still set it on the new form.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil("the stops dialog to close", () -> again.getSupportFragmentManager().findFragmentByTag("searchPlace") == null);
        assertEquals("Rosario", text(again, R.id.search_origin_btn));
    }

    /** Job 3 rules: searching needs both stops, and they must differ. */
    @Test
    public void searchRefusesMissingOrEqualStops() {
        MainActivity main = TestSupport.launchToSearch();
        // The checks come in a fixed order: no origin first, then no destination, then equal
        // stops. Each alert is read and dismissed before the next tap.
        main.findViewById(R.id.search_search).performClick();
        assertEquals(main.getString(R.string.search_error_select_origin), alert(main));
        pickStop(main, true, "Rosa");
        main.findViewById(R.id.search_search).performClick();
        assertEquals(main.getString(R.string.search_error_select_destination), alert(main));
        pickStop(main, false, "Rosa");
        main.findViewById(R.id.search_search).performClick();
        assertEquals(main.getString(R.string.search_error_equal_origin_destination), alert(main));
        assertTrue(current(main) instanceof SearchFragment);
    }

    /** Job 4: the calendar's days land on the form and in the search; passengers go 1..4 with +/-. */
    @Test
    public void pickDatesAndPassengers() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        // The return is seven days after the departure.
        Calendar go = daysAhead(3), back = daysAhead(10);
        main.findViewById(R.id.search_arriveDate_btn).performClick();
        // Robolectric does not run activities started for a result, so the test takes the started
        // intent from the shadow and builds CalendarActivityDialog itself to draw it.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        TestSupport.drawTo(org.robolectric.Robolectric.buildActivity(CalendarActivityDialog.class, opened).setup().get(), "search-calendar");
        pickDate(main, R.id.search_arriveDate, go);
        pickDate(main, R.id.search_backDate, back);
        assertEquals(DateUtils.formatDate(go, "dd MMM yyyy"), text(main, R.id.search_arriveDate));
        assertEquals(DateUtils.formatDate(back, "dd MMM yyyy"), text(main, R.id.search_backDate));

        // Five presses each way hit the limits, 4 at the top and 1 at the bottom. One more press
        // leaves 2, which the results screen must then show.
        for (int i = 0; i < 5; i++) main.findViewById(R.id.search_passengers_plus).performClick();
        assertEquals("4", text(main, R.id.search_passengers_qty));
        for (int i = 0; i < 5; i++) main.findViewById(R.id.search_passengers_minus).performClick();
        assertEquals("1", text(main, R.id.search_passengers_qty));
        main.findViewById(R.id.search_passengers_plus).performClick();
        TestSupport.drawTo(main, "search-dates");

        pickStop(main, true, "Buenos");
        pickStop(main, false, "Rosa");
        main.findViewById(R.id.search_search).performClick();
        waitUntil("the results", () -> current(main) instanceof TicketSelectionFragment
                && main.findViewById(R.id.progress_overlay).getVisibility() != android.view.View.VISIBLE);
        assertEquals("2", text(main, R.id.ticket_selection_qty_passengers));
        // The date the results screen shows must be a leading part of the departure's day and
        // month.
        assertTrue(DateUtils.formatDate(go, "dd MMM").startsWith(text(main, R.id.ticket_selection_date)));
    }

    /** Job 4: a horizontal swipe across the calendar changes its month; a locale with other digits still shows the calendar. */
    @Test
    public void calendarSwipeAndLocaleDigits() {
        MainActivity main = TestSupport.launchToSearch();
        main.findViewById(R.id.search_arriveDate_btn).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        CalendarActivityDialog picker = org.robolectric.Robolectric.buildActivity(CalendarActivityDialog.class, opened).setup().get();
        String month = text(picker, R.id.calendar_title);
        android.view.View days = picker.findViewById(R.id.calendar_header_days);
        int[] at = new int[2];
        days.getLocationInWindow(at);
        // Swipes from 90% to 10% across the day-name header at its vertical middle, in window
        // coordinates, stepping the move halfway.
        float y = at[1] + days.getHeight() / 2f, from = at[0] + days.getWidth() * 0.9f, to = at[0] + days.getWidth() * 0.1f;
        long t = android.os.SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, to, y, 0));
        assertTrue(month, !month.equals(text(picker, R.id.calendar_title)));
        // The previous button then brings back the first month, so the swipe moved exactly one
        // month forward.
        picker.findViewById(R.id.calendar_previous).performClick();
        assertEquals(month, text(picker, R.id.calendar_title));

        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            // Under Arabic (Egypt) as the default locale, a new calendar built from the same
            // intent must still show the same title.
            java.util.Locale.setDefault(new java.util.Locale("ar", "EG"));
            CalendarActivityDialog arabic = org.robolectric.Robolectric.buildActivity(CalendarActivityDialog.class, opened).setup().get();
            assertEquals(month, text(arabic, R.id.calendar_title));
        } finally {
            // Restores the default locale in finally, so later tests in the same process keep it
            // even if the assert fails.
            java.util.Locale.setDefault(locale);
        }
    }

    /** Job 4 rules: a departure after the return, or a return before the departure, is refused; the cancel icon drops the return. */
    @Test
    public void datesOutOfOrderAreRefused() {
        MainActivity main = TestSupport.launchToSearch();
        // The departure is in five days and the return in eight.
        Calendar go = daysAhead(5), back = daysAhead(8);
        pickDate(main, R.id.search_arriveDate, go);
        pickDate(main, R.id.search_backDate, back);

        // A return two days ahead, before the departure, is refused, and the form keeps the
        // earlier return.
        pickDate(main, R.id.search_backDate, daysAhead(2));
        assertEquals(main.getString(R.string.search_error_date_return_less), alert(main));
        assertEquals(DateUtils.formatDate(back, "dd MMM yyyy"), text(main, R.id.search_backDate));

        // The departure picker stops at the return date; a later day cannot even be tapped, so the
        // rule is checked on a result the picker gives for the return date's next day.
        android.content.Intent late = new android.content.Intent().putExtra("isFrom", true).putExtra("selectedDate", daysAhead(9));
        // Hands the form a calendar result for the departure (isFrom true) on day nine, one day
        // after the return, using CALENDAR_RESULT_OK as both request and result code.
        current(main).onActivityResult(CalendarActivityDialog.CALENDAR_RESULT_OK, CalendarActivityDialog.CALENDAR_RESULT_OK, late);
        assertEquals(main.getString(R.string.search_error_date_go_greater), alert(main));
        assertEquals(DateUtils.formatDate(go, "dd MMM yyyy"), text(main, R.id.search_arriveDate));

        // Tapping the return date's button here drops the return date and leaves its text empty.
        main.findViewById(R.id.search_backDate_btn).performClick();
        assertEquals("", text(main, R.id.search_backDate));
    }
}
