package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnorex.rakuten.global.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J1: splash (version, logo, then the text image), the one-time permission request, then the intro. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashIntroStartTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // sounds from assets: Robolectric's MediaPlayer needs to know their length
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        if (AppDriver.backend != null) AppDriver.backend.stop();
    }

    @Test
    public void splashThenPermissionThenIntro() throws Exception {
        Activity_Splash splash = AppDriver.launch(Activity_Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("Ver.2.0.4", ((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_corporate_logo).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_text_image).getVisibility());

        AppDriver.pump(2100);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_text_image).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_corporate_logo).getVisibility());
        AppDriver.shot(splash, null, "core_splash");

        AppDriver.pump(2100);
        assertTrue(Prefs.getInstance().getRequestedPermission());
        assertTrue(splash.isFinishing());
        Activity intro = AppDriver.next(splash);
        assertNotNull(intro);
        assertEquals(Activity_Intro.class, intro.getClass());
        assertEquals("Ver.2.0.4", ((TextView) intro.findViewById(R.id.intro_version)).getText().toString());
        AppDriver.pump(2600);
        AppDriver.shot(intro, null, "core_intro");

        // animation, network check, /comm/start, then the tutorial (no auto-login yet)
        AppDriver.pump(2000);
        Activity next = AppDriver.next(intro);
        assertNotNull(next);
        assertEquals(Activity_Web.class, next.getClass());
        boolean askedStatus = false;
        for (String r : AppDriver.backend.requests) askedStatus |= r.contains("/comm/start");
        assertTrue(askedStatus);
    }
}
