/*
 * Runs the app's messaging service under Robolectric and checks what it shows and what it opens.
 * The receive helper turns alternating keys and values into a Firebase data message, hands it to
 * NotificationService.onMessageReceived and reads back the notification from the shadow
 * NotificationManager. The tap helper then starts MainActivity from that notification's saved
 * content intent, and the tests wait for the fragment it settles on. The token test calls
 * onNewToken and checks the stored preferences and the device record held by the local backend on
 * port 8089. Both receive and the token test call TestSupport.startServer first, so the service's
 * image and registration requests have a backend to reach.
 */
package com.melsatro;

import static com.melsatro.TestSupport.current;
import static com.melsatro.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.melsatro.db.StoredPreferences;
import com.melsatro.services.NotificationService;
import com.melsatro.view.fragments.OffersDetailFragment;
import com.melsatro.view.fragments.OffersFragment;
import com.melsatro.view.fragments.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import stub.BackendServer;

/** Jobs 25 (push notification) and 26 (device registration). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationJobsTest {

    @Test
    public void pushShowsANotificationWithServerIconsAndItsTapOpensThePromotion() throws Exception {
        // Screen and ruleId travel in the data so the tap below can route to a promotion, while
        // smallImageId and imageId name the images the assertions expect the service to have
        // fetched.
        Notification n = receive("title", "Promo a Rosario", "message", "20% off", "screen", "PromotionDetail",
                "ruleId", "501-1-1", "smallImageId", "promo-small", "imageId", "promo-big");
        assertEquals("Promo a Rosario", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Bitmap.sameAs compares pixels, so the large icon must equal the image the backend serves
        // for the small image id.
        assertTrue(icon(n).sameAs(served("smallimage/?imageName=promo-small")));
        // The bitmap under EXTRA_PICTURE must equal the full image served for imageId.
        assertTrue(((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).sameAs(served("image/?imageName=promo-big")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), n.getChannelId());

        // The activity settles on its screen asynchronously, so the check is polled with waitUntil
        // rather than made at once.
        MainActivity main = tap(n);
        waitUntil("the promotion's detail", () -> current(main) instanceof OffersDetailFragment);
    }

    @Test
    public void notificationScreensOpenPromotionsOrSearch() {
        // The value Promotions routes to the offers list.
        MainActivity promotions = tap(receive("message", "Promociones", "screen", "Promotions"));
        waitUntil("the promotions", () -> current(promotions) instanceof OffersFragment);

        // Onboarding is marked as done before the fallback cases, which expect the search screen.
        new StoredPreferences(RuntimeEnvironment.getApplication()).setShowOnboarding(false);
        // A screen name the app does not know and, below, a message with no screen key both fall
        // back to the search.
        MainActivity unknown = tap(receive("message", "Hola", "screen", "Nowhere"));
        waitUntil("the search", () -> current(unknown) instanceof SearchFragment);
        MainActivity none = tap(receive("message", "Hola"));
        waitUntil("the search", () -> current(none) instanceof SearchFragment);
    }

    @Test
    public void newTokenIsStoredRegisteredAndSubscribed() throws Exception {
        TestSupport.startServer();
        StoredPreferences prefs = new StoredPreferences(RuntimeEnvironment.getApplication());
        // Starting from registered lets the test see onNewToken clear the flag for the new token.
        prefs.setPushRegistered(true);                        // an older token
        // Clearing the log means the error check at the end sees only messages from this
        // onNewToken call.
        ShadowLog.clear();
        Robolectric.setupService(NotificationService.class).onNewToken("token-26");

        // The token is stored and the flag cleared by the time onNewToken returns; registration
        // only finishes later, hence the wait.
        assertEquals("token-26", prefs.getPushId());
        assertFalse(prefs.isPushRegistered());
        waitUntil("push/RegisterDevice", prefs::isPushRegistered);
        // The device record is chosen by its PushId; get() fails the test if the backend holds no
        // device with the new token.
        JsonObject device = BackendServer.start(8089).devices().values().stream()
                .filter(d -> d.get("PushId").getAsString().equals("token-26")).findFirst().get();
        assertEquals("MELSATRO", device.get("AgencyCode").getAsString());
        assertTrue(device.get("DeviceSk").getAsString().startsWith("MELSATRO_"));
        // The topic subscription went through Firebase without an error.
        assertTrue(ShadowLog.getLogsForTag("NotificationService").stream().noneMatch(l -> l.msg.startsWith("Error")));
    }

    /** Hands a data message to the app's messaging service, as Firebase does, and returns the notification shown. */
    private static Notification receive(String... keyValues) {
        TestSupport.startServer();
        Map<String, String> data = new HashMap<>();
        // Strings are read two at a time, so callers must pass an even number; an odd count throws
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted under id 5155, or null if the service posted none under
        // that id.
        return shadowOf(nm).getNotification(5155);
    }

    /** A tap: the notification's intent starts MainActivity. */
    private static MainActivity tap(Notification n) {
        // getSavedIntent exposes the intent inside the PendingIntent; the next line fails unless
        // it targets MainActivity.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("a screen", () -> current(main) != null);
        return main;
    }

    /** The image the backend serves at CDPNotificationApi + path. */
    private static Bitmap served(String path) throws java.io.IOException {
        // Reads the image straight from the backend's notification endpoint on port 8089, the same
        // address and name the service is expected to use.
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:8089/notif/" + path).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap icon(Notification n) {
        // The large icon is an Icon; loading it as a drawable and taking its bitmap lets sameAs
        // compare pixels, and the cast holds only for a bitmap-backed icon.
        return ((BitmapDrawable) n.getLargeIcon().loadDrawable(RuntimeEnvironment.getApplication())).getBitmap();
    }
}
