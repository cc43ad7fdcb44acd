package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;

import backend.BackendServer;

/**
 * J11: the login-bonus popups that login queued, then the news overlay, then the silent check for an
 * unfinished purchase; and the mid-session bonus check when the day has changed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LoginBonusTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Once per process the lobby starts the bonus chain; each test is a fresh start of the app.
        Field f = Activity_Main.class.getDeclaredField("loginBonus");
        f.setAccessible(true);
        f.setBoolean(null, true);
        Activity_Base.popupDialog = null;
        BillingClient.testClearPurchases();
    }

    @After
    public void tearDown() {
        backend.stop();
        BillingClient.testClearPurchases();
    }

    /** Two queued bonus days show one popup each, then the news, and only then the purchase check. */
    @Test
    public void bonusPopupsThenNewsThenPurchaseCheck() throws Exception {
        backend.user(1).add("login_bonus", JsonParser.parseString("[\"1\",\"2\"]"));
        backend.data.getAsJsonObject("intro").addProperty("popup_news", true);
        // a purchase Play still holds unfinished
        BillingClient.testGivePurchase("point_500", false);
        Activity_Main m = AppDriver.startToLobby("k1");
        String pages = backend.baseUrl() + LangUtil.getLangPath();

        assertEquals(pages + "/login-bonus/1", shownPage());
        closeBonus();
        assertEquals(pages + "/login-bonus/2", shownPage());
        closeBonus();
        assertEquals(pages + "/news", shownPage());
        assertFalse(startedPurchase(m));

        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        AppDriver.pump(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(startedPurchase(m));
    }

    /**
     * A tab swipe asks /ggp/member/login-bonus only when the last bonus was received on an earlier
     * day; the days it answers show as popups, and the check is not repeated the same day.
     */
    @Test
    public void midSessionCheckWhenTheDayChanged() throws Exception {
        Activity_Main m = AppDriver.startToLobby("k1");
        Dialog before = ShadowDialog.getLatestDialog();
        backend.user(1).add("login_bonus", JsonParser.parseString("[\"5\"]"));

        swipeTo(m, 1);
        assertEquals(0, bonusChecks());

        // the bonus was last received yesterday
        LoginBonusDate yesterday = new LoginBonusDate();
        Field d = LoginBonusDate.class.getDeclaredField("lastDateBonus");
        d.setAccessible(true);
        d.set(yesterday, LocalDate.now().minusDays(1));
        Prefs.getInstance().setLoginBonusDate(yesterday);

        swipeTo(m, 2);
        assertEquals(1, bonusChecks());
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("GET /ggp/member/login-bonus") && r.contains("user_key=k1")));
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertEquals(backend.baseUrl() + LangUtil.getLangPath() + "/login-bonus/5", shownPage());
        closeBonus();

        swipeTo(m, 3);
        assertEquals(1, bonusChecks());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------------------------------------

    /** A tap on a category tab, with the frames that carry the pager's scroll to its end. */
    private static void swipeTo(Activity_Main m, int tab) throws Exception {
        ((TabLayout) m.findViewById(R.id.view_category_tab)).getTabAt(tab).select();
        AppDriver.frames(m, 1000);
    }

    private int bonusChecks() {
        synchronized (backend) {
            return (int) backend.requests.stream().filter(r -> r.startsWith("GET /ggp/member/login-bonus")).count();
        }
    }

    /** The page in the popup on top. */
    private static String shownPage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        WebView web = d.findViewById(R.id.view_body);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The bonus page's own close action (its app-scheme link). */
    private static void closeBonus() throws Exception {
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.view_body);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "capcomnetcatcher://closebonus");
        AppDriver.pump(500);
    }

    private static boolean startedPurchase(Activity_Main m) {
        Intent i;
        while ((i = shadowOf(m).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Activity_Purchase.class.getName())) return true;
        }
        return false;
    }
}
