/*
 * Robolectric tests of how the app's WebViews handle URLs. Each test reaches a page, either a
 * lobby footer tab via AppDriver.startToLobby or the tutorial page via the intro. It then hands
 * URLs straight to that page's WebViewClient through go and checks the resulting popup, started
 * intent or loaded URL. Started intents are read from the application's shadow queue with
 * nextStarted, after the lobby start's own intents are drained, so later reads see only what a
 * link caused. The last test calls the page's WebChromeClient and WebViewClient directly with JS
 * results, geolocation callbacks and certificates built in the test.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.helper.BridgeHelper;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/** J7: in-page links (overlay, browser, intent, tel, market, app-scheme hosts), JS dialogs, geolocation, TLS, bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    /**
     * The lobby routes on the host part after this scheme, such as support, mypage, a category id
     * or done-pay.
     */
    private static final String SCHEME = "capcomnetcatcher://";

    @Before
    public void setUp() throws Exception {
        // Robolectric's media player needs info for each data source; this gives each one a 100000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        AppDriver.startBackend();
        // Clearing Prefs means startToLobby logs in with the given simple key rather than with
        // anything stored earlier.
        Prefs.getInstance().clear(); // a first run (Prefs outlives the test's application)
    }

    @Test
    public void overlayOpensAPopupItsButtonClosesItAndOverlayCloseReloadsThePage() throws Exception {
        // Logging in with the simple key k1 reaches the lobby.
        Activity_Main lobby = AppDriver.startToLobby("k1");
        // The empty loop drains the start's intents from the queue; without it a later nextStarted
        // could return one of them.
        while (nextStarted() != null) { } // what the start asked for is done
        // page(lobby, 0) clicks the first footer menu and returns that tab's WebView.
        WebView news = page(lobby, 0);
        String popupUrl = Constants.WEBVIEW_HOST + "/ja/news/3";
        // true means the client handled the URL itself instead of letting the WebView load it.
        assertTrue(go(news, "overlay://" + popupUrl));
        AppDriver.pump(300); // the pop-in
        // The popup is taken as the latest shown dialog, so no other dialog may open between the
        // link and this line.
        DialogNoticeWebpage popup = (DialogNoticeWebpage) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView body = popup.findViewById(R.id.view_body);
        assertEquals(popupUrl, shadowOf(body).getLastLoadedUrl());
        // The popup's own WebView gets the same bridge object under the name the pages use.
        assertTrue(shadowOf(body).getJavascriptInterface("VALNOREX") instanceof BridgeHelper);
        popup.findViewById(R.id.img_close).performClick();
        // Closing runs an exit animation first, so the dialog is still showing until the looper
        // has run.
        AppDriver.pump(500); // the exit animation, then dismiss
        assertFalse(popup.isShowing());

        // a page written with "https//" gets a proper URL; overlay://close from the page closes it and reloads the page
        assertTrue(go(news, "overlay://https//example.com/campaign"));
        DialogNoticeWebpage second = (DialogNoticeWebpage) ShadowDialog.getLatestDialog();
        assertEquals("https://example.com/campaign", shadowOf((WebView) second.findViewById(R.id.view_body)).getLastLoadedUrl());
        // Loading a deeper news page first shows that the reload after close goes to the news top,
        // not to the last URL.
        news.loadUrl(Constants.WEBVIEW_HOST + "/ja/news/12");
        // Closing from the page happens without pumping, since the next line checks it at once.
        assertTrue(go(news, "overlay://close"));
        assertFalse(second.isShowing());
        assertEquals(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/news", shadowOf(news).getLastLoadedUrl());
    }

    /** App-scheme hosts that steer the lobby: footer pages, a category id, the prize list reload, done-pay, closebonus. */
    @Test
    public void appSchemeHostsRouteTheLobby() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        while (nextStarted() != null) { } // what the start asked for is done
        WebView mypage = page(lobby, Activity_Main.SHOW_MY_PAGE);
        String[] hosts = {"support", "purchase", "prize", "help", "mypage"};
        // Footer index for each host, in the same order: help opens footer 4 and mypage footer 3.
        int[] pages = {0, 1, 2, 4, 3};
        for (int i = 0; i < hosts.length; i++) {
            assertTrue(go(mypage, SCHEME + hosts[i]));
            // The link asks to start the lobby activity; bringToFront hands that intent to the
            // existing lobby instead of creating a new one.
            AppDriver.bringToFront(lobby, nextStarted());
            AppDriver.pump(200);
            // LobbyTest.assertShows checks which page index the lobby shows.
            LobbyTest.assertShows(lobby, pages[i]);
        }

        // a category id: the prize list on that category's tab; reloadprizelist: back to the prize list
        assertTrue(go(mypage, SCHEME + "3"));
        AppDriver.bringToFront(lobby, nextStarted());
        AppDriver.pump(200);
        LobbyTest.assertShows(lobby, Activity_Main.SHOW_PRIZE_LIST);
        // The category tabs are the inner pager inside main_pager; the link 3 must select tab 3.
        ViewPager categories = lobby.findViewById(R.id.main_pager).findViewById(R.id.pager);
        assertEquals(3, categories.getCurrentItem());
        // The lobby now shows the prize list, so the my page footer is clicked again to get its
        // WebView back.
        mypage = page(lobby, Activity_Main.SHOW_MY_PAGE);
        assertTrue(go(mypage, SCHEME + "reloadprizelist"));
        AppDriver.bringToFront(lobby, nextStarted());
        AppDriver.pump(200);
        LobbyTest.assertShows(lobby, Activity_Main.SHOW_PRIZE_LIST);

        // done-pay: the current web page goes back to its top
        mypage = page(lobby, Activity_Main.SHOW_MY_PAGE);
        // A deeper page is loaded first so the reset to the mypage top under the language path can
        // be seen.
        mypage.loadUrl(Constants.WEBVIEW_HOST + "/ja/mypage/history");
        assertTrue(go(mypage, SCHEME + "done-pay"));
        assertEquals(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/mypage", shadowOf(mypage).getLastLoadedUrl());

        // closebonus from the login bonus popup's page closes that popup; an unknown host does nothing
        Activity_Base.popupDialog = Activity_Base.ShowPopupNoFrame(lobby, Constants.WEBVIEW_HOST + "/ja/login-bonus/1", null);
        // popupDialog is a static field; closebonus must both dismiss this dialog and set the
        // field back to null.
        DialogNoticeWebpage bonus = Activity_Base.popupDialog;
        assertTrue(go(bonus.findViewById(R.id.view_body), SCHEME + "closebonus"));
        assertFalse(bonus.isShowing());
        assertNull(Activity_Base.popupDialog);
        // An unknown host is still consumed and returns true, but starts nothing.
        assertTrue(go(mypage, SCHEME + "nosuchpage"));
        assertNull(nextStarted());
    }

    /** browser://, intent: (app or its fallback URL), tel:, market: (store app or the web store). */
    @Test
    public void outsideLinksStartTheirAppsOrFallBack() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        while (nextStarted() != null) { } // what the start asked for is done
        // Footer index 4 is the fifth menu.
        WebView support = page(lobby, 4);

        // The percent-encoded target is decoded before it becomes the data of the view intent.
        assertTrue(go(support, "browser://https%3A%2F%2Fexample.com%2Fterms%3Fa%3D1"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/terms?a=1", browser.getDataString());

        // tel: becomes a dial intent with the same URI, not a call.
        assertTrue(go(support, "tel:0120000000"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0120000000", dial.getDataString());

        // intent: without the app installed loads the fallback URL in the page
        String payIntent = "intent://pay/123#Intent;scheme=examplepay;package=com.example.pay;"
                + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fpay;end";
        // No app resolves the intent yet, so the decoded browser_fallback_url loads in the same
        // page and nothing is started.
        assertTrue(go(support, payIntent));
        assertNull(nextStarted());
        assertEquals("https://example.com/pay", shadowOf(support).getLastLoadedUrl());
        // The done-pay flag is only set when the external app was actually started.
        assertFalse(MyApplication.getInstance().getGlobalData().isDonePay());

        // with the payment app: it is started, and coming back to the lobby reloads the page once
        Intent app = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("examplepay://pay/123"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage("com.example.pay");
        // Registering a ResolveInfo for an equivalent intent makes the package manager find the
        // payment app.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.pay";
        ri.activityInfo.name = "com.example.pay.PayActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(app, ri);
        assertTrue(go(support, payIntent));
        // The started intent's data is the scheme and path taken from the intent: URI.
        assertEquals("examplepay://pay/123", nextStarted().getDataString());
        // The flag marks that the lobby should reload when the user comes back.
        assertTrue(MyApplication.getInstance().getGlobalData().isDonePay());
        support.loadUrl(Constants.WEBVIEW_HOST + "/ja/support/faq");
        // bringToFront with no intent plays a plain return to the lobby; the page reloads its
        // support top and the flag is cleared.
        AppDriver.bringToFront(lobby, null);
        assertEquals(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/support", shadowOf(support).getLastLoadedUrl());
        assertFalse(MyApplication.getInstance().getGlobalData().isDonePay());

        // market: the store app, and without one the store's web page
        assertTrue(go(support, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game", nextStarted().getDataString());
        // With activity checking on, a start that no app resolves throws, which sends the market
        // link down its fallback path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Now the client returns false and loads the store's web details page with the same id in
        // the page.
        assertFalse(go(support, "market://details?id=com.example.game"));
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", shadowOf(support).getLastLoadedUrl());
    }

    /** JS alert/confirm as native dialogs, the location prompt, the TLS exception for the bundled certificate only. */
    @Test
    public void pageDialogsLocationPromptAndTlsException() throws Exception {
        Activity_Intro intro = AppDriver.launch(Activity_Intro.class, new Intent());
        // The intro's first run leads to the tutorial page, whose WebView carries the clients
        // under test.
        Activity_Web web = (Activity_Web) AppDriver.follow(intro, 10000);
        WebView page = web.findViewById(R.id.web_content);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // Each JsResult built by jsResult adds its result to this list when the receiver is
        // called.
        List<Boolean> answers = new ArrayList<>();

        // Returning true means the app shows its own dialog and settles the JsResult itself.
        assertTrue(chrome.onJsAlert(page, "", "Saved", jsResult(answers)));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This result is kept so the test can later check that Cancel cancelled it.
        JsResult cancelled = jsResult(answers);
        assertTrue(chrome.onJsConfirm(page, "", "Delete?", cancelled));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(chrome.onJsConfirm(page, "", "Delete?", jsResult(answers)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(50);
        // Only the alert OK and the second confirm's OK are expected in the list.
        assertEquals(List.of(true, true), answers); // alert OK, confirm OK: confirm()
        assertTrue(shadowOf(cancelled).wasCancelled()); // confirm Cancel: cancel()

        List<String> location = new ArrayList<>();
        // Each answer is recorded as origin, allow and retain in one string.
        GeolocationPermissions.Callback cb = (origin, allow, retain) -> location.add(origin + " " + allow + " " + retain);
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", cb);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://example.com が現在地の使用を求めています", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", cb);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.pump(50);
        // Allow passes true and deny false, and retain is false both times, so nothing is
        // remembered.
        assertEquals(List.of("https://example.com true false", "https://example.com false false"), location);

        // TLS: the bundled certificate proceeds; one with the same names and dates but another key is refused
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The certificate comes from the app's own raw resource; the impostor one is a test
        // resource read from the classpath.
        assertEquals("proceed", tls(client, page, web.getResources().openRawResource(R.raw.my_server_trust)));
        assertEquals("cancel", tls(client, page, getClass().getResourceAsStream("/impostor_server_trust.der")));
    }

    // ---- helpers ----

    private static WebView page(Activity_Main lobby, int footer) throws Exception {
        // Footer index n maps to menu n+1, from 0 to 4.
        int[] menus = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4, R.id.main_menu5};
        assertTrue(lobby.findViewById(menus[footer]).performClick());
        AppDriver.pump(200);
        return LobbyTest.web(lobby, footer);
    }

    /** A page's navigation to url, through the page's own WebViewClient. */
    private static boolean go(WebView page, String url) {
        // The client is called directly; no real page load takes place.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private static Intent nextStarted() {
        // Each call removes one intent from the application's queue and returns null once it is
        // empty, which ends the drain loops.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static JsResult jsResult(List<Boolean> answers) {
        // The receiver lambda runs when the dialog settles the result and records getResult.
        return new JsResult(r -> answers.add(r.getResult()));
    }

    private static String tls(WebViewClient client, WebView page, InputStream der) throws Exception {
        // The stream holds a DER certificate, parsed as X.509.
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(der);
        // The outcome stays none if the client calls neither proceed nor cancel.
        String[] outcome = {"none"};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { outcome[0] = "proceed"; }
            @Override public void cancel() { outcome[0] = "cancel"; }
        };
        // Every call reports SSL_UNTRUSTED for the web host, so only the certificate differs
        // between the two checks.
        client.onReceivedSslError(page, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(x509), Constants.WEBVIEW_HOST + "/"));
        return outcome[0];
    }
}
