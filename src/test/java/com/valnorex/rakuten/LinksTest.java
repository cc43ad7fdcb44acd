package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: links into the app: the custom scheme to Activity_Splash, https app links to Activity_Applink. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
    }

    @Test
    public void loggedInLinksOpenTheirPageDonePayReloads() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        String history = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/mypage/history";

        // clawgame://mypage?url=…: the splash routes it at once and the running lobby shows My Page at that URL
        Activity splash = open(Activity_Splash.class, "clawgame://mypage?url=" + Uri.encode(history));
        assertTrue(splash.isFinishing());
        AppDriver.bringToFront(lobby, shadowOf(splash).getNextStartedActivity());
        AppDriver.pump(200);
        LobbyTest.assertShows(lobby, Activity_Main.SHOW_MY_PAGE);
        assertEquals(history, shadowOf(LobbyTest.web(lobby, 3)).getLastLoadedUrl());
        assertNull(shadowOf(lobby).getNextStartedActivity()); // handled once, not again as a wake-up link

        // clawgame://done-pay (back from a payment): the lobby reloads its web tab's top page
        splash = open(Activity_Splash.class, "clawgame://done-pay");
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(data().isDonePay());
        AppDriver.bringToFront(lobby, null);
        assertEquals(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/mypage", shadowOf(LobbyTest.web(lobby, 3)).getLastLoadedUrl());
        assertFalse(data().isDonePay());

        // an https app link on the server's domain: kept, and the lobby opens its page when it comes back
        Activity applink = open(Activity_Applink.class, "https://" + domain() + "/news");
        assertTrue(applink.isFinishing());
        assertNull(shadowOf(applink).getNextStartedActivity());
        AppDriver.bringToFront(lobby, null);
        Intent toNews = shadowOf(lobby).getNextStartedActivity();
        assertNotNull(toNews);
        AppDriver.bringToFront(lobby, toNews);
        AppDriver.pump(200);
        LobbyTest.assertShows(lobby, 0);
        assertNull(data().getWakeupUli());
    }

    @Test
    public void loggedOutCustomSchemeLinkIsKeptAndUsedAfterLogin() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("clawgame://mypage"));
        Activity_Main lobby = AppDriver.startToLobby("k1", link);
        // the prize list, once loaded, hands the kept link on as the lobby's own page intent
        Intent toMyPage = shadowOf(lobby).getNextStartedActivity();
        assertNotNull(toMyPage);
        assertNull(data().getWakeupUli());
        AppDriver.bringToFront(lobby, toMyPage);
        AppDriver.pump(200);
        LobbyTest.assertShows(lobby, Activity_Main.SHOW_MY_PAGE);
    }

    @Test
    public void appLinkWithForeignHostIsRefusedOwnHostKeptForTheSplash() throws Exception {
        open(Activity_Splash.class, "clawgame://news"); // an earlier link, kept while logged out
        assertNotNull(data().getWakeupUli());

        Activity foreign = open(Activity_Applink.class, "https://" + domain() + ".evil.test/mypage");
        assertTrue(foreign.isFinishing());
        assertNull(shadowOf(foreign).getNextStartedActivity());
        assertNull(data().getWakeupUli());

        Uri own = Uri.parse("https://" + domain() + "/mypage");
        Activity applink = open(Activity_Applink.class, own.toString());
        assertTrue(applink.isFinishing());
        assertEquals(own, data().getWakeupUli());
        Intent next = shadowOf(applink).getNextStartedActivity();
        assertEquals(Activity_Splash.class.getName(), next.getComponent().getClassName());
        assertNull(next.getData());
    }

    /** The system delivering a VIEW link to cls: onCreate; a screen that finishes there goes no further. */
    private static Activity open(Class<? extends Activity> cls, String uri) {
        return Robolectric.buildActivity(cls, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create().get();
    }

    private static String domain() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_domain);
    }

    private static GlobalData data() {
        return MyApplication.getInstance().getGlobalData();
    }
}
