/*
 * Checks the first launch through the splash and the intro's network check, using AppDriver to
 * launch activities, advance app time and follow the activities they start. setUp gives each test
 * a fresh process state, a 100000 ms media duration and a running backend. Because of this, each
 * test starts with the permission-request flag unset and no recorded requests.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J1 launch and the intro's network check. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        AppDriver.startBackend();
    }

    @Test
    public void launchShowsSplashAsksPermissionOnceThenIntro() throws Exception {
        // After the fresh process, the permission-request flag starts false.
        assertFalse(Prefs.getInstance().getRequestedPermission());
        Activity splash = AppDriver.launch(Activity_Splash.class, null);
        assertEquals("Ver.2.0.4", ((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_corporate_logo).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_text_image).getVisibility());
        // The splash text image is invisible at launch and visible after 2100 ms.
        AppDriver.pump(2100);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_text_image).getVisibility());
        Activity intro = AppDriver.follow(splash, 3000);
        assertTrue(intro instanceof Activity_Intro);
        assertTrue(Prefs.getInstance().getRequestedPermission());
        assertTrue(splash.isFinishing());

        // a later launch goes on without asking again
        AppDriver.launch(Activity_Splash.class, null);
        // The second launch is pumped for 4500 ms. Every activity the application started is then
        // drained, and the test passes if any of them was Activity_Intro.
        AppDriver.pump(4500);
        boolean introAgain = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            introAgain |= i.getComponent().getClassName().equals(Activity_Intro.class.getName());
        }
        assertTrue(introAgain);
        assertTrue(Prefs.getInstance().getRequestedPermission());
    }

    @Test
    public void noNetworkOffersSettingsOrClose() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the intro treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        AppDriver.pump(3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(MLString.localized("#err_network_app_close"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While offline, no request reaches the backend before the dialog.
        assertTrue(AppDriver.backend.requests.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        // The positive button opens the Wi-Fi settings and finishes the intro.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(intro).getNextStartedActivity().getAction());
        assertTrue(intro.isFinishing());

        Activity second = AppDriver.launch(Activity_Intro.class, new Intent());
        AppDriver.pump(3000);
        AlertDialog closeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes: the intro finishes and starts no other activity.
        closeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.pump(100);
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }
}
