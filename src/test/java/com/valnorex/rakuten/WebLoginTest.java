/*
 * Robolectric tests of logins started from web pages. A page navigates to the app scheme (login,
 * registered, oauth_ hosts, cog) or to a provider's callback URL. Where a provider app is
 * involved, the test answers its startActivityForResult with a result intent carrying the
 * provider's extras. Each test then checks the backend's recorded requests, what Prefs stored, and
 * where the page or the next activity goes. Most tests start with toTutorial, which keeps the
 * intro in a field for a later bringToFront, while the last test starts in the lobby. await gives
 * each step up to 5000 ms of looper time, and requested scans the requests under the backend's
 * lock.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** J5: logins started from web pages (e-mail, simple key, SNS providers, Apple's web flow) and their routing. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    /**
     * Hosts after this scheme select the login action, and their query carries the credentials or
     * token.
     */
    private static final String SCHEME = "capcomnetcatcher://";

    /**
     * toTutorial sets this so a test can bring the intro under the closed page back to the front.
     */
    private Activity_Intro intro;

    @Before
    public void setUp() throws Exception {
        // Robolectric's media player needs info for each data source; this gives each one a
        // duration of 100000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        AppDriver.startBackend();
        Prefs.getInstance().clear(); // a first run: no saved login (Prefs outlives the test's application)
    }

    @Test
    public void emailLoginFromTheTutorialPageReachesTheLobby() throws Exception {
        Activity_Web web = toTutorial();
        // a wrong password: refused (801), the page stays and nothing is kept for auto-login
        assertTrue(AppDriver.navigate(web, SCHEME + "login?user_id=taro@example.com&password=x"));
        // The refusal arrives as a toast after the background request, so the test waits for it.
        await(() -> "invalid user".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(web.isFinishing());
        // A refused login must not switch on auto-login.
        assertFalse(Prefs.getInstance().getAutoLoginFlag());

        // The correct password for the backend's user 1.
        assertTrue(AppDriver.navigate(web, SCHEME + "login?user_id=taro@example.com&password=taro-pass-1"));
        // On success the tutorial page closes itself.
        await(web::isFinishing);
        // The login request is matched by path and by the presence of the user_email parameter.
        assertTrue(requested("/ggp/member/login", "user_email="));
        Prefs prefs = Prefs.getInstance();
        assertEquals(1, prefs.getUserId());
        assertEquals("taro@example.com", prefs.getMailAddress());
        // A plain e-mail login stores no SNS type.
        assertEquals(SNSLoginType.NONE, prefs.getOAuthLoginType());
        assertTrue(prefs.getAutoLoginFlag());

        // the intro under the closed page comes back and logs in again with what was stored: the lobby
        AppDriver.bringToFront(intro, null);
        // The intro reruns its start with the stored login and this time reaches the lobby.
        assertTrue(AppDriver.follow(intro, 10000) instanceof Activity_Main);
    }

    @Test
    public void simpleKeyFromThePageLogsInToTheLobby() throws Exception {
        Activity_Web web = toTutorial();
        // The request count is taken before the link so the test can show the keyless link sent
        // nothing.
        int sent = AppDriver.backend.requests.size();
        assertTrue(AppDriver.navigate(web, SCHEME + "registered"));
        assertEquals("no user key", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, AppDriver.backend.requests.size());

        // With a key, the page starts the lobby, which follow launches within 5000 ms.
        assertTrue(AppDriver.navigate(web, SCHEME + "registered?user_key=k1"));
        assertTrue(AppDriver.follow(web, 5000) instanceof Activity_Main);
        assertEquals("k1", Prefs.getInstance().getSimpleLoginKey());
        assertEquals(1, Prefs.getInstance().getUserId());
    }

    @Test
    public void googleSignInFromThePageLogsInWithItsToken() throws Exception {
        Activity_Web web = toTutorial();
        WebView page = web.findViewById(R.id.web_content);
        assertTrue(AppDriver.navigate(web, SCHEME + "oauth_gl"));
        // The sign-in is started for a result from the web screen itself.
        ShadowActivity.IntentForResult signIn = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(2000, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());

        // receiveResult delivers this intent to the screen's onActivityResult as if the provider
        // had answered.
        shadowOf(web).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-100")
                .putExtra("email", "taro@example.com").putExtra("displayName", "Taro").putExtra("idToken", "gtoken-1"));
        // Both conditions must hold: the screen finishes, and its page loads platform init, which
        // has no language path.
        await(() -> web.isFinishing() && url(page).endsWith("/account/platform/init"));
        // The token from the result is sent to the backend.
        assertTrue(requested("/api/login/google", "token=gtoken-1"));
        Prefs prefs = Prefs.getInstance();
        assertEquals(SNSLoginType.GOOGLE, prefs.getOAuthLoginType());
        assertEquals("g-100", prefs.getOAuthProviderID());
        assertEquals(1, prefs.getUserId());
        assertTrue(prefs.getAutoLoginFlag());
        assertEquals(Constants.WEBVIEW_HOST + "/account/platform/init", url(page));
    }

    /** createLoginCallback's error routes: not joined (2005), suspended (2040), agreement due (2030). */
    @Test
    public void snsRoutesForNewSuspendedAndAgreementUsers() throws Exception {
        Activity_Web web = toTutorial();
        WebView page = web.findViewById(R.id.web_content);

        // LINE account the server does not know: its registration page, with what LINE told
        assertTrue(AppDriver.navigate(web, SCHEME + "oauth_ln"));
        ShadowActivity.IntentForResult line = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1000, line.requestCode);
        // The backend has no user for this token, which leads to the not-joined route.
        shadowOf(web).receiveResult(line.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "ltoken-new")
                .putExtra("user_id", "U77").putExtra("display_name", "Jiro"));
        // The exact URL carries the name and provider id from the result and an empty email, in
        // this parameter order, since the check below uses equals.
        String join = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/join/line/input-detail?user_name=Jiro&user_email=&provider_id=U77";
        await(() -> join.equals(url(page)));
        // The screen stays open to show the registration page.
        assertFalse(web.isFinishing());

        // a suspended user coming back through the cog host: the suspended page
        AppDriver.backend.user(3).getAsJsonObject("sns").addProperty("cog", "ctoken-3");
        // The cog host brings its token in the query, so no activity result is involved; user 3 is
        // given that token first.
        assertTrue(AppDriver.navigate(web, SCHEME + "cog?token=ctoken-3&user_email=banned@example.com&user_name=B&provider_id=c3"));
        await(() -> url(page).equals(Constants.WEBVIEW_HOST + "/account/suspended"));
        assertTrue(requested("/api/login/cog", "token=ctoken-3"));
        assertFalse(web.isFinishing());

        // a Facebook user with terms to agree to: the agreement screen, and this one closes
        assertTrue(AppDriver.navigate(web, SCHEME + "oauth_fb"));
        ShadowActivity.IntentForResult fb = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(64206, fb.requestCode);
        shadowOf(web).receiveResult(fb.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "ftoken-2")
                .putExtra("user_id", "fb-2"));
        // The agreement case closes this screen and starts another Activity_Web.
        await(web::isFinishing);
        // lastStarted drains the whole queue and keeps the last intent aimed at Activity_Web.
        Intent agreement = lastStarted(Activity_Web.class);
        assertNotNull(agreement);
        assertEquals(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/account/agreement/terms",
                agreement.getStringExtra(Activity_Web.EXTRA_URL));
        // The agreement route still stores the logged-in user id.
        assertEquals(2, Prefs.getInstance().getUserId());
    }

    @Test
    public void appleWebFlowOpensAppleThenItsCallbackLogsIn() throws Exception {
        Activity_Web web = toTutorial();
        WebView page = web.findViewById(R.id.web_content);
        // This flow loads the provider's authorize page in the same WebView instead of starting an
        // activity.
        assertTrue(AppDriver.navigate(web, SCHEME + "oauth_ap"));
        Uri authorize = Uri.parse(url(page));
        assertEquals("appleid.apple.com", authorize.getHost());
        String callback = Constants.WEBVIEW_HOST + "/login/apple/callback";
        assertEquals(callback, authorize.getQueryParameter("redirect_uri"));

        // The token is three dot-separated parts with these claims, base64url-encoded without
        // padding, in the middle; its sub is later expected as the provider id.
        String claims = "{\"sub\":\"apple-1\",\"email\":\"taro@example.com\"}";
        String idToken = "h." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".s";
        // The backend links this token to user 1.
        AppDriver.backend.user(1).getAsJsonObject("sns").addProperty("apple", idToken);
        // false means the callback URL is not consumed by the client, while the app reads code,
        // id_token and the state sent with the authorize request.
        assertFalse(AppDriver.navigate(web, callback + "?code=c1&id_token=" + idToken + "&state=" + authorize.getQueryParameter("state")));
        await(web::isFinishing);
        assertTrue(requested("/api/login/apple", "code=c1"));
        Prefs prefs = Prefs.getInstance();
        assertEquals(SNSLoginType.APPLE, prefs.getOAuthLoginType());
        assertEquals("apple-1", prefs.getOAuthProviderID());
        assertEquals(1, prefs.getUserId());
    }

    /** An SNS sign-in started from a lobby page comes back through Activity_Main.onActivityResult (Yahoo 8000, Twitter 140). */
    @Test
    public void yahooFromTheLobbyPageComesBackThroughTheLobby() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        // main_menu4 is footer index 3, the my page tab.
        assertTrue(lobby.findViewById(R.id.main_menu4).performClick());
        AppDriver.pump(200);
        WebView mypage = LobbyTest.web(lobby, 3);
        assertTrue(shadowOf(mypage).getWebViewClient().shouldOverrideUrlLoading(mypage, SCHEME + "oauth_yh"));
        // The sign-in is started from the lobby, so the result goes back through the lobby's
        // shadow.
        ShadowActivity.IntentForResult yahoo = shadowOf(lobby).getNextStartedActivityForResult();
        assertEquals(8000, yahoo.requestCode);

        shadowOf(lobby).receiveResult(yahoo.intent, Activity.RESULT_OK, new Intent().putExtra("code", "c7"));
        // The expected access token is built from the code c7, and the request is matched on it.
        await(() -> requested("/api/login/yahoo", "access_token=yahoo-access-c7"));
        String join = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/join/yahoo/input-detail?user_name=&user_email=&provider_id=yahoo-user-c7";
        // the registration page shows in the page the user started from, not in a neighbouring tab
        await(() -> join.equals(url(mypage)));
        assertEquals(SNSLoginType.YAHOO, Prefs.getInstance().getOAuthLoginType());

        // Giving user 1 this token lets the second provider's login succeed.
        AppDriver.backend.user(1).getAsJsonObject("sns").addProperty("twitter", "ttoken-1");
        assertTrue(shadowOf(mypage).getWebViewClient().shouldOverrideUrlLoading(mypage, SCHEME + "oauth_tw"));
        ShadowActivity.IntentForResult twitter = shadowOf(lobby).getNextStartedActivityForResult();
        assertEquals(140, twitter.requestCode);
        // user_id is passed as a long extra.
        shadowOf(lobby).receiveResult(twitter.intent, Activity.RESULT_OK, new Intent().putExtra("token", "ttoken-1")
                .putExtra("secret", "tsecret-1").putExtra("user_id", 77L).putExtra("user_name", "taro_tw"));
        await(() -> requested("/api/login/twitter", "token=ttoken-1"));
        assertEquals(SNSLoginType.TWITTER, Prefs.getInstance().getOAuthLoginType());
    }

    // ---- helpers ----

    /** The app's start up to the tutorial page (first run), keeping the intro under it. */
    private Activity_Web toTutorial() throws Exception {
        // Kept in the field so tests can bring the intro back later.
        intro = AppDriver.launch(Activity_Intro.class, new Intent());
        // Up to 10000 ms of pumping for the status check and the tutorial start.
        Activity web = AppDriver.follow(intro, 10000);
        assertTrue(web instanceof Activity_Web);
        return (Activity_Web) web;
    }

    private static String url(WebView page) {
        // A page that never loaded gives an empty string, so equals and endsWith checks do not hit
        // null.
        String u = shadowOf(page).getLastLoadedUrl();
        return u == null ? "" : u;
    }

    private static boolean requested(String path, String param) {
        // Background threads append to the request list, so the scan holds the backend's lock.
        synchronized (AppDriver.backend) {
            for (String r : AppDriver.backend.requests) {
                // Spaces around the path make it match only the exact path in the request line,
                // not a longer path that starts with it.
                if (r.contains(" " + path + " ") && r.contains(param)) return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 50 pumps of 100 ms each; the loop ends early once the condition holds.
        for (int t = 0; t < 5000 && !done.getAsBoolean(); t += 100) AppDriver.pump(100);
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    private static Intent lastStarted(Class<?> cls) {
        Intent found = null;
        // The loop empties the application's queue; intents without a component are skipped, and
        // the last match wins.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }
}
