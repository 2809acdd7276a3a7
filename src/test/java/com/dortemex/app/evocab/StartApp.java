/*
 * Opens the launch intent under Robolectric with native drawing on a fixed 360 by 640 dp xhdpi
 * screen and saves a PNG of the launcher. It then opens the activity the launcher started and
 * saves a second PNG once that window holds a filled word list, printing each saved path.
 */
package com.dortemex.app.evocab;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as Android does and saves a PNG of each screen it reaches under
 * target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity launcher = AppRun.open(AppRun.launchIntent());
        System.out.println("screen: " + AppRun.saveScreen(launcher, "1-launcher"));
        Intent next = AppRun.nextStartedActivity();
        Activity main = AppRun.open(next);
        // The list fills after the activity opens, so capturing any earlier would picture a screen
        // with no words.
        AppRun.waitFor("a list of words", () -> AppRun.filledList(main.getWindow().getDecorView()));
        System.out.println("screen: " + AppRun.saveScreen(main, "2-main"));
    }
}
