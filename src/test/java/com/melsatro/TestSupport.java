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
}
