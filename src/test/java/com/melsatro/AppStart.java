package com.melsatro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as the launcher starts it, hosted by Robolectric, against
 * the backend stand-in. Writes MainActivity's first screen to target/start-screen.png and prints
 * its texts. Not part of the plain test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity main = TestSupport.launchApp().get();
        java.io.File png = TestSupport.drawTo(main, "start-screen");
        System.out.println("Screen: " + TestSupport.current(main).getClass().getSimpleName() + ", drawn to " + png);
        for (String text : TestSupport.texts(TestSupport.root(main))) System.out.println("  " + text);
    }
}
