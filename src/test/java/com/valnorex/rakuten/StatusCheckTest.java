/*
 * Robolectric tests of the intro's status check: each test shapes the answer by editing
 * AppDriver.backend.data (the market object or blocked_devices), launches Activity_Intro, and
 * checks where the app goes. The helpers until, startedBy and follow pump the main looper in 100
 * ms steps until the intro asks for its next screen, so background requests get time to finish.
 * setUp clears Prefs and fixes ANDROID_ID, so the uuid in the request is known and no saved login
 * exists. tearDown restarts the backend and resets DebugInfo.isSubmit, because the staging test
 * changes static state that later tests would otherwise see.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J3: the intro's status check (/comm/start) and where its answers lead. */
@RunWith(RobolectricTestRunner.class)
public class StatusCheckTest {

    /**
     * setUp writes this as ANDROID_ID, so it is the uuid the intro sends and the value the blocked
     * test puts in blocked_devices.
     */
    private static final String DEVICE = "device-42";

    @Before
    public void setUp() throws Exception {
        // Robolectric's media player needs info for each data source; this gives every source a
        // 100000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        Prefs.getInstance().clear(); // a first run: no saved login (Prefs outlives the test's application)
        // Without a fixed ANDROID_ID, the uuid assertion and the blocked-device match would have
        // no known value to compare.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The intro's first request goes to this backend, so it has to be running before any
        // launch.
        AppDriver.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // the staging switch changes process-wide hosts: put the stand-in's back
        try {
            // The unreachable-server test has already stopped the backend, and stopping again
            // throws, which is caught and ignored here.
            AppDriver.backend.stop();
        } catch (IllegalStateException alreadyStopped) {
        }
        AppDriver.startBackend();
        // Only the staging test sets this to true; resetting it keeps later tests on the default
        // hosts.
        DebugInfo.isSubmit = false;
    }

    @Test
    public void firstRunAsksStatusThenOpensTutorial() throws Exception {
        // The empty intent is the same launch the other tests use; follow then waits for the
        // intro's next screen and starts it with that screen's own intent.
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Activity web = follow(intro);

        // Requests are kept as request-line strings in arrival order, so index 0 is the first
        // call, expected to be the status check.
        String ask = AppDriver.backend.requests.get(0);
        assertTrue(ask, ask.startsWith("POST /comm/start "));
        // The uuid must be the DEVICE value from setUp, and lang the user's setting language.
        assertTrue(ask, ask.contains("partner_code=8") && ask.contains("version=2.0.4") && ask.contains("uuid=" + DEVICE)
                && ask.contains("lang=" + LangUtil.getUserSettingLang()));
        assertTrue(web instanceof Activity_Web);
        // The walkthrough URL is WEBVIEW_HOST plus the language path, which shows the first-run
        // branch.
        assertEquals(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/join/walkthrough",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
        // With Prefs cleared there is no stored login, so the status check stays the only request.
        assertEquals(1, AppDriver.backend.requests.size()); // no login tried
    }

    @Test
    public void blockedDeviceAndMaintenanceStopTheStart() throws Exception {
        // this device is blocked: the blocked-device page, nothing else
        AppDriver.backend.data.getAsJsonArray("blocked_devices").add(DEVICE);
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        // startedBy only reads the intent and does not start the screen, so the intro stays the
        // current activity for the next checks.
        Intent next = startedBy(intro);
        // Unlike the walkthrough, the blocked URL has no language path.
        assertEquals(Constants.WEBVIEW_HOST + "/blocked", next.getStringExtra(Activity_Web.EXTRA_URL));
        AppDriver.pump(500);
        // After 500 ms more of pumping, no second start shows the blocked page is the only way
        // out.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // maintenance: the message screen with the server's message, and the intro closes
        AppDriver.backend.data.getAsJsonArray("blocked_devices").remove(0);
        // market_status 3 is the maintenance case this test expects, and maintenance_message is
        // the text shown.
        market().addProperty("market_status", 3);
        // In Java this literal holds a backslash followed by n, not a line break; the assertion
        // below expects a real newline, so the app turns the escape into one.
        market().addProperty("maintenance_message", "Back at 15:00\\nThank you");
        intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Activity screen = follow(intro);
        assertTrue(intro.isFinishing());
        assertTrue(screen instanceof Activity_Web);
        // The web view is hidden and the message view shown instead.
        assertEquals(View.GONE, screen.findViewById(R.id.web_content).getVisibility());
        assertEquals("Back at 15:00\nThank you", ((TextView) screen.findViewById(R.id.web_message)).getText().toString());
        assertEquals(screen.getString(R.string.game_status_maintenance),
                ((TextView) screen.findViewById(R.id.web_title)).getText().toString());
    }

    @Test
    public void closedMessageAndOptionalUpdateToastThenGoOn() throws Exception {
        // market_status 0 together with a message gives the closed case, and update_type 2 gives
        // the optional update.
        market().addProperty("market_status", 0);
        market().addProperty("maintenance_message", "Opening at 10:00");
        market().addProperty("update_type", 2);
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Intent next = startedBy(intro);

        // Two toasts appear: the closed message first, then the update notice, which is the
        // latest.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Opening at 10:00"));
        assertEquals(MLString.localized("#intro_update_msg"), ShadowToast.getTextOfLatestToast());
        assertTrue(next.getStringExtra(Activity_Web.EXTRA_URL).endsWith("/join/walkthrough"));
        // Unlike maintenance, the intro does not finish here; the start goes on to the
        // walkthrough.
        assertFalse(intro.isFinishing());
    }

    @Test
    public void mandatoryUpdateOpensStoreOrFinishes() throws Exception {
        // update_type 1 is the mandatory case, and update_url becomes the data of the store
        // intent.
        market().addProperty("update_type", 1);
        market().addProperty("update_url", "https://play.example/store/app");

        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        // updateDialog waits for the alert, checks its texts, and checks that nothing was started
        // yet.
        Dialog_Alert dialog = updateDialog(intro);
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppDriver.pump(1000);
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/store/app", store.getDataString());
        // The store intent carries FLAG_ACTIVITY_NEW_TASK, checked bit by bit.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(intro.isFinishing());

        // A fresh intro gets the same answer from the backend, so the same dialog shows and can be
        // cancelled.
        Activity second = AppDriver.launch(Activity_Intro.class, new Intent());
        updateDialog(second).findViewById(R.id.btn_cancel).performClick();
        AppDriver.pump(1000);
        assertTrue(second.isFinishing());
        // Cancel finishes the intro without opening the store.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void stagingSwitchPointsTheAppAtTheReviewHosts() throws Exception {
        // update_type 3 is the staging switch this test drives.
        market().addProperty("update_type", 3);
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Intent next = startedBy(intro);

        // HOST and WEBVIEW_HOST are changed in place, which is why tearDown restarts the backend
        // and resets isSubmit.
        assertEquals(Constants.HOST_REVIEW, Constants.HOST);
        assertEquals(Constants.WEBVIEW_HOST_REVIEW, Constants.WEBVIEW_HOST);
        assertTrue(DebugInfo.isSubmit);
        // The walkthrough intent already uses the review web host, so the switch happens before
        // the next URL is built.
        assertEquals(Constants.WEBVIEW_HOST_REVIEW + LangUtil.getLangPath() + "/join/walkthrough",
                next.getStringExtra(Activity_Web.EXTRA_URL));
    }

    @Test
    public void unreachableServerToastsAndCloses() throws Exception {
        // With the backend stopped before launch, the status request cannot succeed.
        AppDriver.backend.stop();
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        // No screen is started in this case, so the test waits for the second toast instead.
        until(() -> ShadowToast.shownToastCount() == 2);

        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(intro.getString(R.string.server_not_response_exit)));
        // The error toast comes first and the shop-closing text is the latest.
        assertEquals(MLString.localized("#shop_closing"), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static JsonObject market() {
        // Tests change this object in place before launching the intro.
        return AppDriver.backend.data.getAsJsonObject("market");
    }

    /**
     * Lets the app run until done holds. Background threads (the app's requests, the stand-in) get real
     * time, so on a busy machine this waits up to 20 s of real time.
     */
    static void until(BooleanSupplier done) throws Exception {
        // The deadline uses the real clock: 20 s of wall time, however many 100 ms pumps fit in
        // it. A condition that holds after three pumps returns after 300 ms of looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The failure message lists every request seen, to show how far the start got.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; asked " + AppDriver.backend.requests);
            AppDriver.pump(100);
        }
    }

    /** Lets a screen run until it asks to start another; returns that intent without starting it. */
    static Intent startedBy(Activity a) throws Exception {
        // The one-element array lets the lambda keep the intent it read.
        Intent[] next = {null};
        // getNextStartedActivity removes the intent from the queue, so it is kept here at the
        // moment it is read; a second call would return the next intent or null.
        until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets a screen run until it starts another app screen, and starts that one. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity a) throws Exception {
        Intent next = startedBy(a);
        // The screen class is loaded by the component's name and launched with the same intent, so
        // extras such as EXTRA_URL reach it.
        return AppDriver.launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The app's alert on screen, if any (the loading dialog may have come and gone after it). */
    static Dialog_Alert alert() {
        // getShownDialogs also lists dismissed dialogs, so only an alert that is still showing
        // counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Dialog_Alert && d.isShowing()) return (Dialog_Alert) d;
        }
        return null;
    }

    private static Dialog_Alert updateDialog(Activity intro) throws Exception {
        until(() -> alert() != null);
        Dialog d = alert();
        // Both texts are the localized strings, so the checks pass in any user language.
        assertEquals(MLString.localized("#intro_update_msg"), ((TextView) d.findViewById(R.id.pop_text)).getText().toString());
        assertEquals(MLString.localized("#intro_update"), ((TextView) d.findViewById(R.id.btn_confirm)).getText().toString());
        assertNull(shadowOf(intro).getNextStartedActivity()); // the start waits for the answer
        return (Dialog_Alert) d;
    }
}
