package com.melsatro;

import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.melsatro.view.fragments.OffersDetailFragment;
import com.melsatro.view.fragments.OffersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 15 and 16: the promotions list and buying from a promotion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PromotionsJobsTest {

    private static void idle(MainActivity main) {
        waitUntil("the screen to load", () -> main.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
    }

    @Test
    public void promotions() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_promotions);
        System.out.println("promo visible " + item.isVisible());
        main.onOptionsItemSelected(item);
        waitUntil("the promotions", () -> current(main) instanceof OffersFragment);
        idle(main);
        ListView list = main.findViewById(R.id.offers_list);
        waitUntil("rows", () -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(list.getAdapter().getItem(i) + " " + texts(list.getAdapter().getView(i, null, list)));
        }
        TestSupport.drawTo(main, "offers-list");
        list.getAdapter().getView(2, null, list).performClick();
        waitUntil("the offer detail", () -> current(main) instanceof OffersDetailFragment);
        idle(main);
        System.out.println(texts(TestSupport.root(main)));
        TestSupport.drawTo(main, "offer-detail");
        main.findViewById(R.id.offer_detail_continue).performClick();
        waitUntil("the results", () -> !(current(main) instanceof OffersDetailFragment));
        idle(main);
        System.out.println(current(main) + " " + texts(TestSupport.root(main)));
        TestSupport.drawTo(main, "offer-results");
    }
}
