/*
 * Checks the app's diagnostics on a launched app. Every AppLog message goes to logcat under its
 * own tag, while only those up to the configured level are copied to the "Logentries" tag as "tag
 * - message". Screen openings are sent to Firebase Analytics, and the Facebook SDK is initialised.
 * A second test checks that CDPExceptionHandler logs an uncaught exception with its stack trace
 * and still hands it to the handler that was the default before it.
 */
package com.melsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.CDPExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job 27: the app's log, the remote logger, analytics and the crash handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnosticsJobsTest {

    @Test
    public void logsGoToLogcatAndUpToTheLevelToTheRemoteLoggerAndAnalyticsRun() {
        // Launching the app runs the start-up setup that the analytics and SDK checks depend on.
        TestSupport.launchApp();
        // The screens opened at start went to Firebase Analytics, and the Facebook SDK is up.
        assertTrue(messages("Firebase Log").contains("cdp_open_screen"));
        assertTrue(FacebookSdk.isInitialized());

        // Clears earlier logs so the lists below hold only the three messages that follow.
        ShadowLog.clear();
        AppLog.i("Diag", "an info");      // LogLevel 3 (Info): sent
        AppLog.e("Diag", "an error");
        AppLog.d("Diag", "a debug");      // above the level: logcat only

        // Logcat receives all three messages in the order they were logged, whatever the level.
        assertEquals(List.of("an info", "an error", "a debug"), messages("Diag"));
        assertEquals(List.of("Diag - an info", "Diag - an error"), messages("Logentries"));
    }

    @Test
    public void anUncaughtExceptionIsLoggedAsFatalAndStillReachesThePlatformHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> platform = new ArrayList<>();
        try {
            // A recording handler is installed first as the platform's handler, which the
            // CDPExceptionHandler installed next must pass the exception on to.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
            Thread.setDefaultUncaughtExceptionHandler(new CDPExceptionHandler(RuntimeEnvironment.getApplication()));   // as MainApplication does
            ShadowLog.clear();

            Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
            crashing.start();
            // join waits for the thread to die, after its uncaught exception has gone through the
            // default handler.
            crashing.join();

            // The remote log must hold an entry with this exact prefix that also includes the
            // stack trace.
            assertTrue(messages("Logentries").stream().anyMatch(m -> m.startsWith("CDPExceptionHandler -  - ") && m.contains("StackTrace")));
            assertEquals(1, platform.size());
            assertEquals("boom", platform.get(0).getMessage());
        } finally {
            // Restores the earlier default handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        // Collects the message strings for the tag in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }
}
