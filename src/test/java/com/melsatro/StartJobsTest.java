/*
 * Checks app start and the first-run wizard under Robolectric. The splash tests start the test
 * server through TestSupport, wait for TemporalValues to fill with the loaded status, and move the
 * clock with advance to time the switch to MainActivity; another starts and at once stops a
 * BackendServer on port 8089 and checks the splash still moves on. The wizard tests launch
 * MainActivity and move through five pages by button, device back and swipe. They then check that
 * finishing or skipping opens the search and clears the stored flag, so a later launch starts on
 * the search.
 */
package com.melsatro;

import static com.melsatro.TestSupport.advance;
import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melsatro.db.StoredPreferences;
import com.melsatro.entities.Message;
import com.melsatro.entities.TemporalValues;
import com.melsatro.view.fragments.OnboardingFragment;
import com.melsatro.view.fragments.search.SearchFragment;
import com.melsatro.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import stub.BackendServer;

/** Jobs 1 (start) and 2 (first-run wizard). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartJobsTest {

    @Test
    public void startShowsSplashLoadsStatusThenOpensOnboardingAfterTwoSeconds() throws Exception {
        TestSupport.startServer();
        // Emptying the messages first makes the wait below prove that this splash loaded them, not
        // an earlier run.
        TemporalValues.INSTANCE.updateMessages(Collections.<Message>emptyList());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.drawTo(splash, "job01-splash");

        waitUntil("EstadoApp", () -> !TemporalValues.INSTANCE.getMessages().isEmpty());
        assertEquals("MELSATRO", TemporalValues.INSTANCE.getAgencyName());
        assertTrue(TemporalValues.INSTANCE.getMessages().stream().anyMatch(m -> m.getContent().equals("MensajeHome")));

        // The two advances bracket the two-second delay: at 1900 ms nothing has been started yet;
        // 200 ms later MainActivity has been started and the splash is finishing.
        advance(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        advance(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so it starts the way the splash
        // launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil("the first screen", () -> current(main) != null);
        assertTrue(current(main) instanceof OnboardingFragment);
        TestSupport.drawTo(main, "job01-first-screen");
    }

    @Test
    public void splashGoesOnWhenTheStatusCannotBeLoaded() throws Exception {
        TestSupport.startServer();
        BackendServer.start(8089).stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Each check moves the clock 100 ms, so the wait lasts until the splash gives up on
            // the status and starts MainActivity anyway.
            waitUntil("the splash to start MainActivity", () -> {
                advance(100);
                return shadowOf(splash).peekNextStartedActivity() != null;
            });
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The server is started again even if an assertion fails, so later tests have their
            // backend back.
            TestSupport.startServer();
        }
    }

    @Test
    public void wizardNextBackSwipeAndFinishOpenSearchOnceAndForAll() throws Exception {
        MainActivity main = TestSupport.launchApp().get();
        assertStep(main, 1);

        click(main, R.id.onboarding_continue);
        assertStep(main, 2);
        click(main, R.id.onboarding_continue);
        assertStep(main, 3);
        // Device back, a swipe to the right and a swipe to the left each move one page, and each
        // move is checked by the page title.
        main.getOnBackPressedDispatcher().onBackPressed();   // device back: the page before
        assertStep(main, 2);
        swipe(main, 400);                                    // swipe right: previous page
        assertStep(main, 1);
        swipe(main, -400);                                   // swipe left: next page
        assertStep(main, 2);
        click(main, R.id.onboarding_continue);
        assertStep(main, 3);
        click(main, R.id.onboarding_continue);
        assertStep(main, 4);
        click(main, R.id.onboarding_continue);
        assertStep(main, 5);
        TestSupport.drawTo(main, "job02-wizard-page5");

        click(main, R.id.onboarding_continue);
        waitUntil("the search", () -> current(main) instanceof SearchFragment);
        // Finishing clears the show-onboarding flag, so the second launch below opens straight on
        // the search.
        assertFalse(new StoredPreferences(main).getShowOnboarding());

        MainActivity again = TestSupport.launchApp().get();
        assertTrue(current(again) instanceof SearchFragment);
    }

    @Test
    public void skipEndsTheWizardAtOnce() {
        MainActivity main = TestSupport.launchApp().get();
        click(main, R.id.onboarding_skip);
        waitUntil("the search", () -> current(main) instanceof SearchFragment);
        // The flag is read here through the application context and must show the same cleared
        // value.
        assertFalse(new StoredPreferences(RuntimeEnvironment.getApplication()).getShowOnboarding());
    }

    private static void assertStep(MainActivity main, int step) {
        waitUntil("wizard page " + step, () -> current(main) instanceof OnboardingFragment);
        // Step is 1-based and must be between 1 and 5: step 1 reads titles[0] and step 5 reads
        // titles[4].
        int[] titles = {R.string.onboarding_title_step1, R.string.onboarding_title_step2, R.string.onboarding_title_step3,
                R.string.onboarding_title_step4, R.string.onboarding_title_step5};
        assertTrue(texts(current(main).getView()).contains(main.getString(titles[step - 1])));
    }

    private static void click(MainActivity main, int id) {
        current(main).getView().findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A fling over the page, dx pixels to the right (negative: to the left). */
    private static void swipe(MainActivity main, float dx) {
        View content = current(main).getView().findViewById(R.id.onboarding_content);
        long t = SystemClock.uptimeMillis();
        float x = 500, y = 600;
        // Three events 20 ms apart: down at (500, 600), a move to half of dx, then up at x + dx.
        // With dx 400 the finger ends at x 900, 400 px to the right in 40 ms, which the page takes
        // as a swipe to the previous page.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The page change after the fling runs on the main looper, so it is idled before the test
        // reads the page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
