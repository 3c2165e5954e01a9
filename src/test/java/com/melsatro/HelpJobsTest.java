/*
 * Opens help from the drawer and checks each of its pages and contact actions. openPage taps a
 * button and waits until the expected fragment shows a known text, and back returns to help and
 * checks that the title is again "Ayuda". The contact part reads the intents the activity started:
 * a WhatsApp link from the click, and a phone call once a granted CALL_PHONE result is passed to
 * the activity. A second test passes a denied result and an empty one, and expects neither to
 * start anything.
 */
package com.melsatro;

import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.texts;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.melsatro.view.fragments.FAQsFragment;
import com.melsatro.view.fragments.HelpFragment;
import com.melsatro.view.fragments.OnboardingFragment;
import com.melsatro.view.fragments.RecomendationsFragment;
import com.melsatro.view.fragments.TycFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: help, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HelpJobsTest {

    @Test
    public void helpShowsItsPagesAndOpensWhatsAppAndTheCall() throws Exception {
        MainActivity main = TestSupport.launchToSearch();
        main.findViewById(R.id.drawer_help).performClick();
        waitUntil("help", () -> current(main) instanceof HelpFragment);
        // The activity title follows the screen shown.
        assertEquals("Ayuda", main.getTitle().toString());
        TestSupport.drawTo(main, "job21-help");

        // Each page is opened in turn and left with back, so every openPage call starts from help.
        openPage(main, R.id.help_faqs, FAQsFragment.class, "¿Cómo recibo mi pasaje?");
        TestSupport.drawTo(main, "job21-faqs");
        back(main);
        openPage(main, R.id.help_tyc, TycFragment.class, "El pasaje es personal e intransferible.");
        back(main);
        openPage(main, R.id.help_recomendations, RecomendationsFragment.class, "30 minutos antes de la salida");
        back(main);
        // The wizard button reopens the onboarding screen, recognised by its first step's title.
        openPage(main, R.id.help_wizard, OnboardingFragment.class, main.getString(R.string.onboarding_title_step1));
        back(main);

        // Tapping help_click_to_call starts a VIEW intent on a WhatsApp send link.
        click(main, R.id.help_click_to_call);
        Intent whatsApp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=5491100000000", whatsApp.getDataString());

        // The call: the platform hands the CALL_PHONE grant to the activity, which forwards it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Request code 101 with a granted CALL_PHONE result makes the activity start an
        // ACTION_CALL intent to the help number.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08001234567", call.getDataString());
    }

    @Test
    public void deniedCallPermissionDialsNothing() {
        MainActivity main = TestSupport.launchToSearch();
        main.findViewById(R.id.drawer_help).performClick();
        waitUntil("help", () -> current(main) instanceof HelpFragment);
        // Both a denied result and an empty result, as for a cancelled request, must leave no
        // started activity.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        main.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void openPage(MainActivity main, int button, Class<?> page, String text) {
        click(main, button);
        // All texts of the page are joined, so the expected text may appear in any of its views.
        waitUntil(page.getSimpleName(), () -> page.isInstance(current(main))
                && String.join("\n", texts(current(main).getView())).contains(text));
    }

    private static void back(MainActivity main) {
        main.getOnBackPressedDispatcher().onBackPressed();
        // Besides popping back, this waits for help and checks that its title is restored.
        waitUntil("help again", () -> current(main) instanceof HelpFragment);
        assertEquals("Ayuda", main.getTitle().toString());
    }

    private static void click(MainActivity main, int id) {
        View v = current(main).getView().findViewById(id);
        v.performClick();
        // Idles the main looper so work posted by the click has run before intents or screens are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
