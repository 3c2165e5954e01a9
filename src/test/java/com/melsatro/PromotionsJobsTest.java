/*
 * Exercises the promotions screens through MainActivity against the local backend on port 8089.
 * Helpers open the offers list from the toolbar menu or the drawer, wait for its adapter and for
 * the progress overlay to clear, and tap rows by building them through the adapter. The list holds
 * banners first and offers after them; the tests check their text, what a banner or an offer
 * opens, and the flow into ticket selection carrying the offer's id and date. Recreation tests
 * rebuild the activity through an ActivityController and find the dialog again by its tag, and one
 * test routes background work into a held list so it can leave the screen mid-load and run that
 * work afterwards.
 */
package com.melsatro;

import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melsatro.dialogs.StaticOfferDialog;
import com.melsatro.entities.Offer;
import com.melsatro.entities.Servicio;
import com.melsatro.entities.StaticOffer;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.view.fragments.OffersDetailFragment;
import com.melsatro.view.fragments.OffersFragment;
import com.melsatro.view.fragments.WebViewFragment;
import com.melsatro.view.fragments.search.TicketSelectionFragment;
import com.melsatro.view.fragments.triplist.TripsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs 15 and 16: the promotions (static banners and the active rules split per company and
 * discount) and buying from one. The stand-in's rules: 501 20% Buenos Aires - Rosario, Semicama,
 * companies 1 and 2; 502 group discounts 10/15/20% for 2/3/4 tickets Buenos Aires - Córdoba,
 * company 3; two static banners, one with a web address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PromotionsJobsTest {

    private static void idle(MainActivity main) {
        // The overlay stays visible while the screen loads; once it hides, the data is shown.
        waitUntil("the screen to load", () -> main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
    }

    private static ListView offersList(MainActivity main) {
        // The fragment and the adapter can appear at different times, so both are waited for.
        waitUntil("the promotions", () -> current(main) instanceof OffersFragment
                && ((ListView) main.findViewById(R.id.offers_list)).getAdapter() != null);
        idle(main);
        return main.findViewById(R.id.offers_list);
    }

    private static MainActivity openPromotionsFromMenu() {
        MainActivity main = TestSupport.launchToSearch();
        // Selecting the menu item directly skips opening the toolbar menu.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_promotions));
        return main;
    }

    /** The row of the given offer (or banner) index, tapped. */
    private static void tap(ListView list, int position) {
        // The row is built through the adapter and clicked, so this depends on the row view
        // carrying its own click handling.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static int firstOffer(ListView list) {
        // Returns the index of the first Offer, skipping banners; fails if the list holds none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) instanceof Offer) return i;
        throw new AssertionError("no offer");
    }

    /** Job 15: from the search's menu: the banners first, then one offer per company and discount; a banner opens its page or its text. */
    @Test
    public void promotions() throws Exception {
        MainActivity main = openPromotionsFromMenu();
        ListView list = offersList(main);
        // Seven rows: two banners at 0 and 1, then five offers.
        assertEquals(7, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        // Texts of rows 2 to 6, with everything from " Del " on removed so dates do not affect the
        // comparison.
        for (int i = 2; i < 7; i++) rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))).replaceAll(" Del .*", ""));
        assertEquals(List.of("20% de descuento Buenos Aires (Retiro) Rosario", "20% de descuento Buenos Aires (Retiro) Rosario",
                "10% de descuento comprando 2 pasajes Buenos Aires (Retiro) Córdoba",
                "15% de descuento comprando 3 pasajes Buenos Aires (Retiro) Córdoba",
                "20% de descuento comprando 4 pasajes Buenos Aires (Retiro) Córdoba"), rows);
        // The two Rosario offers must belong to different carriers.
        assertTrue(((Offer) list.getAdapter().getItem(2)).getCarrierId() != ((Offer) list.getAdapter().getItem(3)).getCarrierId());
        TestSupport.drawTo(main, "job15-promotions");

        // The first banner has a web address and opens it in a web view titled with the banner's
        // name.
        tap(list, 0);
        waitUntil("the promotion's page", () -> current(main) instanceof WebViewFragment);
        assertEquals("http://127.0.0.1:8089/promo/verano", current(main).getArguments().getString("url"));
        assertEquals("Verano en la costa", main.getTitle().toString());

        main.getOnBackPressedDispatcher().onBackPressed();
        // Back returns to the list; the second banner has no address and opens its text in the
        // soDialog dialog.
        tap(offersList(main), 1);
        waitUntil("the promotion's text", () -> main.getSupportFragmentManager().findFragmentByTag("soDialog") != null);
        View dialog = ((StaticOfferDialog) main.getSupportFragmentManager().findFragmentByTag("soDialog")).getView();
        assertTrue(texts(dialog).toString().contains("15% de descuento"));
    }

    /** Job 15: a promotion's text, recreated with its screen (e.g. on rotation), still shows the offer. */
    @Test
    public void promotionTextAfterRecreation() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = TestSupport.launchPastOnboarding();
        MainActivity main = TestSupport.awaitSearch(c.get());
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_promotions));
        tap(offersList(main), 1);
        waitUntil("the promotion's text", () -> main.getSupportFragmentManager().findFragmentByTag("soDialog") != null);
        // After recreation the dialog and its view must be rebuilt with the same text.
        MainActivity again = c.recreate().get();
        waitUntil("the promotion's text again", () -> again.getSupportFragmentManager().findFragmentByTag("soDialog") != null
                && again.getSupportFragmentManager().findFragmentByTag("soDialog").getView() != null);
        assertTrue(texts(again.getSupportFragmentManager().findFragmentByTag("soDialog").getView()).toString().contains("15% de descuento"));
    }

    /** Job 15 rules: a banner rebuilt from a parcel (saved state) keeps its redirect. */
    @Test
    public void bannerKeepsItsRedirectThroughAParcel() {
        StaticOffer offer = new StaticOffer("Verano en la costa", "http://127.0.0.1:8089/banner.png", "<p>15%</p>", "http://127.0.0.1:8089/promo/verano");
        // Writes the banner to a parcel and reads it back; its redirect address must survive.
        assertEquals("http://127.0.0.1:8089/promo/verano", TestSupport.reparcel(offer, StaticOffer.CREATOR).getUrlRedirect());
    }

    /** Job 16: an offer's dates and fixed stops lead to the services of that rule, company and date, discounted. */
    @Test
    public void buyFromPromotion() throws Exception {
        MainActivity main = openPromotionsFromMenu();
        ListView list = offersList(main);
        int first = firstOffer(list);
        // The offer is read before tapping so its id can be compared with the flow later.
        Offer offer = (Offer) list.getAdapter().getItem(first);
        tap(list, first);
        waitUntil("the offer", () -> current(main) instanceof OffersDetailFragment);
        idle(main);
        // The detail shows the offer's fixed stops.
        assertEquals("Buenos Aires (Retiro)", ((TextView) main.findViewById(R.id.offer_detail_origin)).getText().toString());
        assertEquals("Rosario", ((TextView) main.findViewById(R.id.offer_detail_destination)).getText().toString());
        TestSupport.drawTo(main, "job16-offer-detail");

        Calendar day = Calendar.getInstance();
        // Three days ahead, which may fall in the next month; pickDay handles that case.
        day.add(Calendar.DAY_OF_MONTH, 3);
        pickDay(main.findViewById(R.id.offer_detail_calendar), day);
        // One tap on plus, which the passenger count checked at the end depends on.
        main.findViewById(R.id.offer_detail_passengers_plus).performClick();
        main.findViewById(R.id.offer_detail_continue).performClick();
        waitUntil("the services", () -> current(main) instanceof TicketSelectionFragment);
        idle(main);

        // The buy flow's model must carry the id of the offer it started from.
        BuyFlow flow = (BuyFlow) current(main).getFlow();
        assertEquals(offer.getId(), flow.getModel().get_offerId());
        ListView services = main.findViewById(R.id.ticket_selection_list);
        assertTrue(services.getAdapter().getCount() > 0);
        // Every service listed must leave on the picked day and show the offer's discount label.
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            Servicio s = (Servicio) services.getAdapter().getItem(i);
            assertEquals(day.get(Calendar.DAY_OF_MONTH), s.getSale().get(Calendar.DAY_OF_MONTH));
            assertTrue(texts(services.getAdapter().getView(i, null, services)).contains("20% off Buenos Aires - Rosario"));
        }
        assertTrue(texts(TestSupport.root(main)).contains("2"));
        TestSupport.drawTo(main, "job16-offer-services");
    }

    /**
     * Leaving the promotions while their images, their two lists or their status still load (the
     * app's background work held, then let go): the screen left to stays, nothing breaks.
     */
    @Test
    public void leavingWhileTheyLoad() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        // Runnables collects the work the app hands to AsyncTask, which then waits until runHeld
        // runs it.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // answered is how many batches of held work run before leaving: 2, then 1, then 0.
        for (int answered = 2; answered >= 0; answered--) {
            main.findViewById(R.id.drawer_promotions).performClick();
            waitUntil("the promotions", () -> current(main) instanceof OffersFragment);
            OffersFragment offers = (OffersFragment) current(main);
            for (int i = 0; i < answered; i++) runHeld(held);
            // Leaving to the trips must detach the offers fragment before any remaining work
            // finishes.
            main.findViewById(R.id.drawer_trips).performClick();
            waitUntil("the trips", () -> current(main) instanceof TripsFragment);
            assertFalse(offers.isAdded());
            while (!held.isEmpty()) runHeld(held);
            assertTrue(current(main) instanceof TripsFragment);
        }
    }

    /** Runs the background work held so far, then what it posts back. */
    private static void runHeld(List<Runnable> held) {
        // The list is copied and cleared first, because running the work may add new work to it.
        List<Runnable> now = new ArrayList<>(held);
        held.clear();
        now.forEach(Runnable::run);
        // Idling the main looper delivers what the work posted back to the UI.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the enabled cell of the day in the CustomCalendar, moving to the next month if needed. */
    private static void pickDay(ViewGroup calendar, Calendar day) {
        // Only one month ahead is handled: the next-month button is pressed once when the month
        // differs, which also covers December to January.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) calendar.findViewById(R.id.calendar_next).performClick();
        for (View cell : cells(calendar)) {
            // Only cells with a tag count as enabled, and the text must equal the day number.
            if (cell.getTag() != null && ((TextView) cell).getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no cell for " + day.getTime());
    }

    private static List<View> cells(View v) {
        // Collects clickable TextViews depth first, descending into every ViewGroup.
        List<View> out = new ArrayList<>();
        if (v instanceof TextView && v.isClickable()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(cells(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The drawer opens the same list; a notification naming a rule opens that offer, a pack fixing the passengers. */
    @Test
    public void promotionsFromDrawerAndNotification() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        main.findViewById(R.id.drawer_promotions).performClick();
        // The drawer opens the same seven-row list as the menu.
        assertEquals(7, offersList(main).getAdapter().getCount());

        // The extras match what a notification tap carries: a screen name and a rule id.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("screen", "PromotionDetail").putExtra("ruleId", "502-3-3");
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitUntil("the offer of the rule", () -> current(fromPush) instanceof OffersDetailFragment);
        idle(fromPush);
        // Rule 502-3-3 must open the 15% offer with three passengers.
        assertEquals("15%", ((TextView) fromPush.findViewById(R.id.offer_detail_discount)).getText().toString());
        assertEquals("3", ((TextView) fromPush.findViewById(R.id.offer_detail_passengers_qty)).getText().toString());
        // With the passenger count fixed, the plus button is not shown.
        assertFalse(fromPush.findViewById(R.id.offer_detail_passengers_plus).getVisibility() == View.VISIBLE);
    }
}
