package com.valnorex.rakuten;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): runs the app from its launcher as its host would, against the stand-in
 * servers, and for each screen reached prints the activity and its visible texts and saves a screenshot
 * under target/screens/. Not part of the normal test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private int screen;

    private void show(Activity a) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && !d.isShowing()) d = null;
        String name = String.format("%02d_%s", ++screen, a.getClass().getSimpleName());
        System.out.println("SCREEN " + name + " texts=" + AppDriver.texts(a.getWindow().getDecorView())
                + (d != null ? " dialog=" + AppDriver.texts(d.getWindow().getDecorView()) : "")
                + " -> " + AppDriver.shot(a, d, name));
    }

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppDriver.startBackend();

        Activity splash = AppDriver.launch(Activity_Splash.class, null);
        show(splash);
        AppDriver.pump(2100);
        show(splash);
        Activity a = AppDriver.follow(splash, 5000);
        // intro, then the status check, then the tutorial (first run) or auto-login
        for (int n = 0; a != null && n < 12; n++) {
            AppDriver.pump(1500);
            show(a);
            Activity next = AppDriver.follow(a, 8000);
            if (next == null && a instanceof Activity_Web) {
                // The tutorial page's action: a registered user comes back with the simple login key.
                AppDriver.navigate(a, "capcomnetcatcher://registered?user_key=k1");
                next = AppDriver.follow(a, 8000);
            }
            if (next == null) break;
            a = next;
        }
    }
}
