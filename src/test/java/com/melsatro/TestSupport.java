package com.melsatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melsatro.view.fragments.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.BackendServer;

/** Shared by the tests: the backend stand-in, waiting on the app's background calls, screens. */
public final class TestSupport {
    private TestSupport() { }

    /** Starts the backend stand-in (stubs/server) on the port that the app's settings name. */
    public static void startServer() {
        try {
            BackendServer.start(8089);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper (and the app's real background calls) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run, e.g. for the splash's delay. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts SplashActivity and follows it to MainActivity, as the launcher does. */
    public static ActivityController<MainActivity> launchApp() {
        startServer();
        ActivityController<com.melsatro.view.splash.SplashActivity> splash =
                Robolectric.buildActivity(com.melsatro.view.splash.SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        waitUntil("the splash to start MainActivity", () -> {
            advance(100);
            next[0] = shadowOf(splash.get()).getNextStartedActivity();
            return next[0] != null;
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        waitUntil("the first screen", () -> current(main.get()) != null);
        return main;
    }

    /** The fragment shown in MainActivity's container. */
    public static BaseFragment current(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof BaseFragment && f.getView() != null ? (BaseFragment) f : null;
    }

    /** The texts a person sees on a screen, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) on the test). */
    public static java.io.File drawTo(Activity a, String name) throws java.io.IOException {
        View root = root(a);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File png = new java.io.File(System.getProperty("user.dir"), "target/" + name + ".png");
        png.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Writes a Parcelable into a Parcel and reads it back with its CREATOR, as saved state and intents may. */
    public static <T> T reparcel(android.os.Parcelable p, android.os.Parcelable.Creator<T> creator) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            p.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Launches the app past the onboarding (stored as seen, as its skip does). */
    public static ActivityController<MainActivity> launchPastOnboarding() {
        new com.melsatro.db.StoredPreferences(org.robolectric.RuntimeEnvironment.getApplication()).setShowOnboarding(false);
        return launchApp();
    }

    /** Launches the app past the onboarding to the search form with its stops loaded. */
    public static MainActivity launchToSearch() {
        return awaitSearch(launchPastOnboarding().get());
    }

    /** Waits for the search form with its stops loaded. */
    public static MainActivity awaitSearch(MainActivity main) {
        waitUntil("the search form with its stops", () -> current(main) instanceof com.melsatro.view.fragments.search.SearchFragment
                && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        return main;
    }

    /** The text of a TextView on screen. */
    public static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** On the search form: taps origin (or destination) and picks the stop whose name starts with the typed text. */
    public static void pickStop(MainActivity main, boolean origin, String typed) {
        main.findViewById(origin ? R.id.search_origin_btn : R.id.search_destination_btn).performClick();
        waitUntil("the stops dialog", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") != null);
        View dialog = ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("searchPlace")).getDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.search_place_select_city_txt)).setText(typed);
        advance(500);
        android.widget.ListView list = dialog.findViewById(R.id.search_place_filter_cities_list);
        waitUntil("stops matching " + typed, () -> list.getAdapter().getCount() > 0
                && ((com.melsatro.entities.Parada) list.getAdapter().getItem(0)).getDescripcion().startsWith(typed));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil("the stops dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("searchPlace") == null);
    }

    /**
     * Taps the view that opens CalendarActivityDialog, taps the given day in its calendar (moving
     * months with its next arrow) and hands the picker's result back to the activity as the platform does.
     */
    public static void pickDate(FragmentActivity activity, int openerId, java.util.Calendar day) {
        activity.findViewById(openerId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        org.junit.Assert.assertEquals(CalendarActivityDialog.class.getName(), request.getComponent().getClassName());
        CalendarActivityDialog picker = Robolectric.buildActivity(CalendarActivityDialog.class, request).setup().get();
        View cell = null;
        for (int month = 0; cell == null && month < 13; month++) {
            for (int w = 1; cell == null && w <= 6; w++)
                for (int d = 1; cell == null && d <= 7; d++) {
                    View v = picker.findViewById(picker.getResources().getIdentifier("calendar_cell_" + w + "_" + d, "id", picker.getPackageName()));
                    Object tag = v.getTag();
                    if (tag instanceof com.melsatro.widgets.CustomCalendar.DateItemTag && sameDay(tagMillis(tag), day)) cell = v;
                }
            if (cell == null) picker.findViewById(R.id.calendar_next).performClick();
        }
        if (cell == null) throw new AssertionError("no selectable cell for " + day.getTime());
        cell.performClick();
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long tagMillis(Object dateItemTag) {
        try {
            java.lang.reflect.Field f = dateItemTag.getClass().getDeclaredField("dateTime");
            f.setAccessible(true);
            return f.getLong(dateItemTag);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean sameDay(long millis, java.util.Calendar day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(java.util.Calendar.YEAR) == day.get(java.util.Calendar.YEAR) && c.get(java.util.Calendar.DAY_OF_YEAR) == day.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /**
     * From launch to the results list: picks origin and destination by typed name, the departure (null:
     * today) and return (null: one way) in the calendar, the passengers with the +/- buttons, taps search
     * and waits for TicketSelectionFragment to finish loading. For searches that list services.
     */
    public static MainActivity searchServices(String origin, String destination, int passengers,
                                              java.util.Calendar departure, java.util.Calendar back) {
        return searchFrom(launchToSearch(), origin, destination, passengers, departure, back);
    }

    /** The same from a search form that is already on screen. */
    public static MainActivity searchFrom(MainActivity main, String origin, String destination, int passengers,
                                          java.util.Calendar departure, java.util.Calendar back) {
        pickStop(main, true, origin);
        pickStop(main, false, destination);
        if (departure != null) pickDate(main, R.id.search_arriveDate, departure);
        if (back != null) pickDate(main, R.id.search_backDate, back);
        for (int i = 1; i < passengers; i++) main.findViewById(R.id.search_passengers_plus).performClick();
        main.findViewById(R.id.search_search).performClick();
        waitUntil("the search results", () -> !(current(main) instanceof com.melsatro.view.fragments.search.SearchFragment)
                && main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        return main;
    }
}
