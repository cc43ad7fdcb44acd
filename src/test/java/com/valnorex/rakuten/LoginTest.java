package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valnorex.rakuten.StatusCheckTest.follow;
import static com.valnorex.rakuten.StatusCheckTest.startedBy;
import static com.valnorex.rakuten.StatusCheckTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J4 auto-login at start-up and its routing by the server's answer; J6 the web screens these routes
 * open: the agreement chain, log-out, re-login and the language change with its ticker refresh.
 * (The auto-login timeout is not tested: the app's HTTP timeout is Values.TIME_LIMIT, 30 s of real time.)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String APP = "capcomnetcatcher://";
    private Prefs prefs;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        prefs = Prefs.getInstance();
        prefs.clear(); // Prefs outlives the test's application: start from a first run
        AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        Prefs.getInstance().clear(); // the saved login and language go with the test
    }

    // ---------------------------------------------------------------- J4

    @Test
    public void eachKindOfSavedLoginAutoLogsInToTheLobby() throws Exception {
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Activity tutorial = follow(intro);

        // e-mail and password, saved by the page's login link
        AppDriver.navigate(tutorial, APP + "login?user_id=taro@example.com&password=taro-pass-1");
        until(tutorial::isFinishing); // logged in, the page goes on
        assertTrue(prefs.getAutoLoginFlag());
        String sent = autoLogin("/ggp/member/login");
        assertTrue(sent, sent.contains("user_email=taro%40example.com") && !sent.contains("user_key="));
        assertTrue(sent, sent.matches(".*user_pass=[0-9a-fA-F]+[,}].*") && !sent.contains("taro-pass-1")); // sent encrypted

        // an SNS login (cog) from the select-login page: the SNS type wins over the saved e-mail
        AppDriver.backend.user(1).getAsJsonObject("sns").addProperty("cog", "ctoken-1");
        Activity select = AppDriver.launch(Activity_Web.class, Activity_Web.createCallIntentSelectLogin(intro));
        AppDriver.navigate(select, APP + "cog?token=ctoken-1&user_email=taro@example.com&user_name=Taro&provider_id=77");
        until(select::isFinishing);
        assertEquals(SNSLoginType.COG, prefs.getOAuthLoginType());
        sent = autoLogin("/api/login/cog");
        assertTrue(sent, sent.contains("token=ctoken-1"));

        // a simple key from the page's registered link replaces both
        select = AppDriver.launch(Activity_Web.class, Activity_Web.createCallIntentSelectLogin(intro));
        AppDriver.navigate(select, APP + "registered?user_key=k1");
        startedBy(select); // logged in: the lobby
        sent = autoLogin("/ggp/member/login");
        assertTrue(sent, sent.contains("user_key=k1") && !sent.contains("user_email="));
        assertEquals(1, prefs.getUserId());
        assertEquals(1200, prefs.getUserCP());
        assertTrue(AppDriver.launch(Activity_Main.class, lastIntroNext) instanceof Activity_Main);
    }

    @Test
    public void autoLoginAnswersOpenTutorialOrLobbyOrSelectLogin() throws Exception {
        JsonObject taro = AppDriver.backend.user(1);

        taro.addProperty("login_result", 2021); // platform to choose: the tutorial, in the user's language (ja)
        assertEquals(Constants.WEBVIEW_HOST + "/ja/join/walkthrough", url(autoLoginWithKey("k1")));
        assertTrue(prefs.getAutoLoginFlag());

        taro.addProperty("login_result", 2030); // agreement asked, but nothing to agree to: the lobby
        assertEquals(Activity_Main.class.getName(), autoLoginWithKey("k1").getComponent().getClassName());

        taro.addProperty("login_result", 1301); // any other finished answer: toast, select-login, no auto-login
        assertEquals(Constants.WEBVIEW_HOST + "/login", url(autoLoginWithKey("k1")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(lastIntro.getString(R.string.autologin_fail)));
        assertFalse(prefs.getAutoLoginFlag());
    }

    @Test
    public void autoLoginFailuresBanOrSelectLoginOrStop() throws Exception {
        assertEquals(Constants.WEBVIEW_HOST + "/account/suspended", url(autoLoginWithKey("k3"))); // 2040
        assertEquals("account suspended", ShadowToast.getTextOfLatestToast());

        assertEquals(Constants.WEBVIEW_HOST + "/login", url(autoLoginWithKey("gone"))); // 801
        assertEquals("invalid user", ShadowToast.getTextOfLatestToast());
        assertTrue(lastIntro.isFinishing());

        // user_level 2 (suspended): an alert, and its button closes the app
        prefs.setSimpleLoginKey("k4");
        prefs.setAutoLoginFlag(true);
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        until(() -> StatusCheckTest.alert() != null);
        Dialog d = StatusCheckTest.alert();
        assertEquals(MLString.localized("#intro_stop_id"), ((TextView) d.findViewById(R.id.pop_text)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        d.findViewById(R.id.btn_confirm).performClick();
        AppDriver.pump(1000);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- J6

    @Test
    public void agreementChainThroughAgreedReachesTheLobby() throws Exception {
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Activity tutorial = follow(intro);
        AppDriver.navigate(tutorial, APP + "registered?user_key=k2"); // Hanako has terms and privacy to agree to
        Activity agreement = follow(tutorial);

        String lang = Constants.WEBVIEW_HOST + LangUtil.getLangPath();
        assertEquals(lang + "/account/agreement/terms", loaded(agreement));
        assertTrue(AppDriver.navigate(agreement, APP + "agreed"));
        AppDriver.pump(200);
        assertEquals(lang + "/account/agreement/privacy-policy", loaded(agreement));
        assertNull(shadowOf(agreement).getNextStartedActivity());

        AppDriver.navigate(agreement, APP + "agreed");
        assertTrue(agreement.isFinishing());
        Intent lobby = shadowOf(agreement).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), lobby.getComponent().getClassName());
        assertEquals(0, lobby.getIntExtra("show_category_list", -1)); // the game list's first category
    }

    @Test
    public void titledPageLogsOutToTheIntroAndRelogsInToSelectLogin() throws Exception {
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Activity tutorial = follow(intro);
        AppDriver.navigate(tutorial, APP + "registered?user_key=k1");
        startedBy(tutorial);
        assertTrue(MyApplication.getInstance().getGlobalData().isLogin());

        // a page with a title (as a lobby banner opens it) whose link logs out
        Activity page = AppDriver.launch(Activity_Web.class,
                Activity_Web.createCallIntent(tutorial, Constants.WEBVIEW_HOST + "/mypage/account", "Account", "My account"));
        assertEquals("My account", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        assertEquals(Constants.WEBVIEW_HOST + "/mypage/account", loaded(page));
        AppDriver.navigate(page, APP + "logout");
        assertTrue(page.isFinishing());
        assertLoginCleared();
        assertFalse(MyApplication.getInstance().getGlobalData().isLogin());
        Activity again = AppDriver.next(page);
        assertTrue(again instanceof Activity_Intro);
        assertTrue(follow(again) instanceof Activity_Web); // the first-run tutorial again
        assertFalse(AppDriver.backend.requests.get(AppDriver.backend.requests.size() - 1).contains("/ggp/member/login"));

        // log in again, then a relogin link: the select-login screen
        AppDriver.navigate(tutorial, APP + "registered?user_key=k1");
        startedBy(tutorial);
        page = AppDriver.launch(Activity_Web.class,
                Activity_Web.createCallIntent(tutorial, Constants.WEBVIEW_HOST + "/mypage/account", "Account", "My account"));
        AppDriver.navigate(page, APP + "relogin");
        assertTrue(page.isFinishing());
        assertLoginCleared();
        assertEquals(Constants.WEBVIEW_HOST + "/login", loaded(AppDriver.next(page)));
    }

    @Test
    public void changeLocaleSwitchesLanguageAndRefreshesTicker() throws Exception {
        Activity intro = AppDriver.launch(Activity_Intro.class, new Intent());
        Activity tutorial = follow(intro);
        AppDriver.navigate(tutorial, APP + "registered?user_key=k1");
        startedBy(tutorial);
        MLString.chageLang(tutorial, LangUtil.SUPPORT_LANG.ja); // a Japanese-speaking user
        String japanese = MLString.localized("#shop_closing");

        com.google.gson.JsonArray news = new com.google.gson.JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("title", "新獎品上架");
        news.add(item);
        AppDriver.backend.data.add("news_list", news);
        int asked = AppDriver.backend.requests.size();

        Activity page = AppDriver.launch(Activity_Web.class,
                Activity_Web.createCallIntent(tutorial, Constants.WEBVIEW_HOST + "/ja/settings/locale", "Language", "Language"));
        assertTrue(AppDriver.navigate(page, APP + "change_locale?locale=zh-cmn-hant"));
        until(() -> titles(page).equals(List.of("新獎品上架"))); // the ticker's answer replaced the news

        assertEquals(LangUtil.SUPPORT_LANG.zhHant, prefs.getUserLang());
        assertNotEquals(japanese, MLString.localized("#shop_closing"));
        assertEquals("目前為非營業時間。", MLString.localized("#shop_closing"));
        assertEquals(Constants.WEBVIEW_HOST + "/zh-cmn-hant/settings/locale", loaded(page));
        String ticker = AppDriver.backend.requests.get(asked);
        assertTrue(ticker, ticker.startsWith("POST /ggp/ticker ") && ticker.contains("user_key=k1") && ticker.contains("user_id=1"));
    }

    // ---------------------------------------------------------------- helpers

    private Activity lastIntro;

    /** A new start of the app with the saved login: the intro's auto-login; returns its request. */
    private String autoLogin(String path) throws Exception {
        int asked = AppDriver.backend.requests.size();
        lastIntro = AppDriver.launch(Activity_Intro.class, new Intent());
        Intent next = startedBy(lastIntro);
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        lastIntroNext = next;
        for (String sent : AppDriver.backend.requests.subList(asked, AppDriver.backend.requests.size())) {
            if (sent.startsWith("POST " + path + " ")) return sent;
        }
        throw new AssertionError("no " + path + " in " + AppDriver.backend.requests);
    }

    private Intent lastIntroNext;

    /** A start of the app with a simple key saved as the app saves it; returns what the intro opens. */
    private Intent autoLoginWithKey(String key) throws Exception {
        prefs.setSimpleLoginKey(key);
        prefs.setAutoLoginFlag(true);
        lastIntro = AppDriver.launch(Activity_Intro.class, new Intent());
        return startedBy(lastIntro);
    }

    private static List<String> titles(Activity a) {
        List<String> titles = new ArrayList<>();
        for (CharSequence n : Globals.getInstance(a).contents.newsList) titles.add(n.toString());
        return titles;
    }

    private static String url(Intent i) {
        return i.getStringExtra(Activity_Web.EXTRA_URL);
    }

    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl();
    }

    private void assertLoginCleared() {
        assertFalse(prefs.getAutoLoginFlag());
        assertEquals("", prefs.getSimpleLoginKey());
        assertEquals("", prefs.getUserKey());
        assertEquals(0, prefs.getUserId());
        assertEquals("", prefs.getMailAddress());
    }
}
