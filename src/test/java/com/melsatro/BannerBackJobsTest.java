/*
 * Robolectric tests that launch the app to the search form and drive it through clicks. The first
 * test checks that each of three screens (search, results and my trips) shows its banner message,
 * and that the banner closed on the search form is still hidden after coming back to it. The other
 * two send back presses through the activity's dispatcher. They check that back leaves the results
 * for the search form, and that from the search form, or from the first screen of a flow opened
 * from the drawer, it finishes the activity. banner and back are shared waiting helpers.
 */
package com.melsatro;

import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.melsatro.view.fragments.FAQsFragment;
import com.melsatro.view.fragments.HelpFragment;
import com.melsatro.view.fragments.search.SearchFragment;
import com.melsatro.view.fragments.search.TicketSelectionFragment;
import com.melsatro.view.fragments.triplist.TripsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 22 (banner messages) and 23 (back). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BannerBackJobsTest {

    @Test
    public void bannersShowOnSearchResultsAndTripsAndCloseForGood() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        // Fails through waitUntil unless the search form's banner becomes visible with this text.
        View banner = banner(main, "Viajá seguro: comprá tus pasajes con anticipación.");
        TestSupport.drawTo(main, "job22-banner-search");
        banner.findViewById(R.id.btn_close_banner).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        TestSupport.pickStop(main, true, "Buenos Aires");
        TestSupport.pickStop(main, false, "Rosario");
        main.findViewById(R.id.search_search).performClick();
        waitUntil("the results", () -> current(main) instanceof TicketSelectionFragment);
        banner(main, "Los horarios pueden variar según el tránsito.");
        // The results banner can show before the services load, so the screenshot waits for the
        // progress overlay to go away.
        waitUntil("the results to load", () -> main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        TestSupport.drawTo(main, "job22-banner-results");

        main.findViewById(R.id.drawer_trips).performClick();
        waitUntil("my trips", () -> current(main) instanceof TripsFragment);
        banner(main, "Presentá tu e-ticket desde el celular al abordar.");
        TestSupport.drawTo(main, "job22-banner-trips");

        main.findViewById(R.id.drawer_search).performClick();
        waitUntil("the search", () -> current(main) instanceof SearchFragment);
        // Runs pending main-looper work so the returned search form has applied its banner state
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The banner showed on the first visit to the search form and was closed there; it must
        // stay GONE in the view shown after returning.
        assertEquals(View.GONE, current(main).getView().findViewById(R.id.bannerMessageView).getVisibility());
    }

    @Test
    public void backGoesOneStepAndFinishesAtTheSearch() {
        MainActivity main = TestSupport.launchToSearch();
        TestSupport.pickStop(main, true, "Buenos Aires");
        TestSupport.pickStop(main, false, "Rosario");
        main.findViewById(R.id.search_search).performClick();
        waitUntil("the results", () -> current(main) instanceof TicketSelectionFragment);

        back(main);
        waitUntil("the search again", () -> current(main) instanceof SearchFragment);
        // The first back pops from the results to the search form without finishing.
        assertFalse(main.isFinishing());
        back(main);
        // At the search form there is nothing left to pop, so back finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFinishesAtTheFirstScreenOfAFlowLeftFromTheSearch() {
        MainActivity main = TestSupport.launchToSearch();
        // Help is opened from the drawer; after back from FAQs reaches help, a second back
        // finishes the activity instead of returning to the search form.
        main.findViewById(R.id.drawer_help).performClick();
        waitUntil("help", () -> current(main) instanceof HelpFragment);
        current(main).getView().findViewById(R.id.help_faqs).performClick();
        waitUntil("the FAQs", () -> current(main) instanceof FAQsFragment);

        back(main);
        waitUntil("help again", () -> current(main) instanceof HelpFragment);
        back(main);
        assertTrue(main.isFinishing());
    }

    /** Waits for the screen's banner to show the message. */
    private static View banner(MainActivity main, String message) {
        waitUntil("the banner " + message, () -> {
            // During a screen change current may be null; the check treats that as "not yet"
            // instead of failing.
            View b = current(main) == null ? null : current(main).getView().findViewById(R.id.bannerMessageView);
            return b != null && b.getVisibility() == View.VISIBLE && texts(b).contains(message);
        });
        // Looks the banner up again in the current screen once the wait has passed.
        return current(main).getView().findViewById(R.id.bannerMessageView);
    }

    private static void back(MainActivity main) {
        // Going through the dispatcher runs the registered back callbacks, as a device back press
        // does; idling the main looper then carries out the resulting fragment change.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
