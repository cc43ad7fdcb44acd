/*
 * Builds intents for one web screen and runs it: either a page under WEBVIEW_HOST is loaded, or a
 * plain message is shown in its place. onCreate reads the extras, and a message extra returns
 * before WebViewHelper is built, so webHelper stays null for the rest of the screen's life. With a
 * page, the helper is fully configured before the URL, normalized by createWebViewURL, is loaded.
 * Back walks page history before closing. Login results are routed by request code, each login
 * getting a join callback built from webHelper.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorex.rakuten.OAuth.FacebookLogin;
import com.valnorex.rakuten.OAuth.GoogleLogin;
import com.valnorex.rakuten.OAuth.LineLogin;
import com.valnorex.rakuten.OAuth.TwitterLogin;
import com.valnorex.rakuten.OAuth.YahooLoginV2;
import com.valnorex.rakuten.component.ObservableWebView;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.CCDefaultWebChromeClient;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.google.android.gms.auth.api.Auth;

import java.util.ArrayList;

/**
 * Web screen outside the lobby: tutorial, select-login, agreement chain, ban page, blocked device,
 * maintenance message and any page with a title. The page's own links (app-scheme hosts, overlay://
 * and so on) are routed by WebViewHelper; SNS login results started from the page come back through
 * onActivityResult.
 */
public class Activity_Web extends Activity_Base {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    /**
     * The key is "title2". onCreate prefers this header title over EXTRA_TITLE when both are set.
     */
    public static final String EXTRA_HEADER_TITLE = "title2";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Used only for the tracker name. It is set only by createPageIntent. Other intents fall back
     * to EXTRA_TITLE, then to "Web".
     */
    public static final String EXTRA_SCREEN_NAME = "screen_name";

    /**
     * SNSログインの結果 (各OAuthクラスの最後に呼ばれる)
     */
    public interface RequestCallback {
        void success(String mail, String userNick, String token, String userId, SNSLoginType type, String tokenSecret);

        void failure(String message);
    }

    WebView webView;
    ProgressBar progress;
    TextView titleView;
    TextView backButton;
    TextView messageView;

    WebViewHelper webHelper;

    // ---------------------------------------------------------------------------------------------
    // Intent factories
    // ---------------------------------------------------------------------------------------------

    /**
     * チュートリアル (初回起動)
     */
    public static Intent createCallIntentTutorial(Activity activity) {
        return createPageIntent(activity, Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_TUTORIAL.getValue(), "チュートリアル");
    }

    /**
     * ログイン方法の選択画面
     */
    public static Intent createCallIntentSelectLogin(Activity activity) {
        return createPageIntent(activity, Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue(), "ログイン選択");
    }

    /**
     * 未同意の規約の最初の1件を表示する。残りは "agreed" ホストで WebViewHelper が順に表示する。
     */
    public static Intent createCallIntentAgreement(Activity activity) {
        // agreement_list is shared global state, and remove(0) shrinks it, so each call consumes
        // one entry. For example, ["terms", "privacy"] opens the terms page and leaves
        // ["privacy"]. A null or empty list opens the terms page.
        ArrayList<String> agreementList = Globals.getInstance(activity).contents.agreement_list;
        String page = URLs.URL_AGREEMENT_TERMS.getValue();
        if (agreementList != null && agreementList.size() > 0) {
            String first = agreementList.remove(0);
            // Any first entry other than "terms" selects the privacy policy page.
            if (!first.equals("terms")) {
                page = URLs.URL_AGREEMENT_PRIVACY_POLICY.getValue();
            }
        }
        return createPageIntent(activity, Constants.WEBVIEW_HOST + LangUtil.getLangPath() + page, "規約同意");
    }

    /**
     * 利用停止アカウント (結果コード 2040)
     */
    public static Intent createBanAcount(Activity activity) {
        return createPageIntent(activity, Constants.WEBVIEW_HOST + URLs.URL_BAN_ACCOUNT.getValue(), "アカウント停止");
    }

    /**
     * 利用できない端末 (/comm/start の user_status 1)
     */
    public static Intent createIntentIrregularTerminal(Activity activity) {
        return createPageIntent(activity, Constants.WEBVIEW_HOST + URLs.URL_IRREGULAR_TERMINAL.getValue(), "不正端末");
    }

    /**
     * メンテナンス等のメッセージ表示 (ページは読み込まない)
     */
    public static Intent createCallIntentMessageView(Activity activity, String message, String title, String title2) {
        Intent intent = new Intent(activity, Activity_Web.class);
        // A null message is stored as "" so onCreate still sees a non-null extra and shows message
        // mode with empty text instead of loading a page.
        intent.putExtra(EXTRA_MESSAGE, message == null ? "" : message);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HEADER_TITLE, title2);
        return intent;
    }

    /**
     * タイトル付きのページ
     *
     * @param title  画面名 (ウィンドウタイトルとトラッカー)
     * @param title2 ヘッダーに表示するタイトル
     */
    public static Intent createCallIntent(Context context, String url, String title, String title2) {
        Intent intent = new Intent(context, Activity_Web.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HEADER_TITLE, title2);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * No title extras are set, so page intents open with the header hidden. Only the screen name
     * is passed on for the tracker.
     */
    private static Intent createPageIntent(Activity activity, String url, String screenName) {
        Intent intent = new Intent(activity, Activity_Web.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SCREEN_NAME, screenName);
        return intent;
    }

    // ---------------------------------------------------------------------------------------------
    // URL builders
    // ---------------------------------------------------------------------------------------------

    /**
     * サーバーから来たURLをWebViewで開ける完全なURLにする。
     * 絶対URLはそのまま、相対パスは WEBVIEW_HOST の下とする。
     */
    public static String createWebViewURL(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return Constants.WEBVIEW_HOST + LangUtil.getLangPath();
        }
        if (url.contains("://")) {
            return url;
        }
        if (url.startsWith("/")) {
            return Constants.WEBVIEW_HOST + url;
        }
        return Constants.WEBVIEW_HOST + "/" + url;
    }

    /**
     * お問い合わせページのURL。extraQuery は "&key=value" の形で後ろに付ける。
     */
    public static String createAskWebViewURL(Context context, URLs url, String extraQuery) {
        // With user id 42 and extraQuery "&k=v" the result ends in "?user_id=42&k=v". A null
        // extraQuery adds nothing.
        int userId = Globals.getInstance(context).prefs.getUserId();
        return Constants.WEBVIEW_HOST + LangUtil.getLangPath() + url.getValue()
                + "?user_id=" + userId
                + (extraQuery == null ? "" : extraQuery);
    }

    // ---------------------------------------------------------------------------------------------
    // Activity
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (ObservableWebView) findViewById(R.id.web_content);
        progress = (ProgressBar) findViewById(R.id.web_progress);
        titleView = (TextView) findViewById(R.id.web_title);
        backButton = (TextView) findViewById(R.id.web_btn_back);
        messageView = (TextView) findViewById(R.id.web_message);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String headerTitle = intent.getStringExtra(EXTRA_HEADER_TITLE);
        String screenName = intent.getStringExtra(EXTRA_SCREEN_NAME);

        // ヘッダーはタイトルがある時だけ表示する
        String shownTitle = !TextUtils.isEmpty(headerTitle) ? headerTitle : title;
        if (TextUtils.isEmpty(shownTitle)) {
            findViewById(R.id.web_header).setVisibility(View.GONE);
        } else {
            titleView.setText(shownTitle);
            setTitle(shownTitle);
        }
        backButton.setOnClickListener(v -> onBackPressed());

        // The tracker name falls back to the title, then to "Web", so addTracker always gets a
        // non-empty name.
        if (TextUtils.isEmpty(screenName)) {
            screenName = !TextUtils.isEmpty(title) ? title : "Web";
        }
        addTracker(screenName);

        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // Message mode returns here, before webHelper is created. onBackPressed and
        // onActivityResult rely on that null to skip page handling.
        if (message != null) {
            showMessage(message);
            return;
        }

        // Bridge, progress bar, clients and page callback are all set before loadUrl, so the first
        // page load already goes through them.
        webHelper = new WebViewHelper(this, webView, this);
        webHelper.setBridge(Values.BRIDGE_NAME);
        webHelper.setProgBar(progress);
        webHelper.setDefaultChromeClient();
        webHelper.setDefaultWebClient();
        webHelper.setOnPageCallback(createOnPageCallback());

        String url = intent.getStringExtra(EXTRA_URL);
        // A missing URL extra loads host plus language path, by the empty case in
        // createWebViewURL.
        webView.loadUrl(createWebViewURL(this, url));
    }

    /**
     * ページの代わりにメッセージを表示する。改行と <br> はどちらも改行になる。
     */
    private void showMessage(String message) {
        webView.setVisibility(View.GONE);
        findViewById(R.id.web_message_scroll).setVisibility(View.VISIBLE);
        // Literal backslash-n sequences become real newlines first, then every newline becomes
        // <br>, because Html.fromHtml collapses raw newlines. For example, "a\\nb" becomes
        // "a<br>b".
        String html = message.replace("\\n", "\n").replace("\n", "<br>");
        messageView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    private WebViewHelper.OnPageCallback createOnPageCallback() {
        return new WebViewHelper.OnPageCallback() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // 戻る: ページ履歴があれば履歴を戻り、なければ画面を閉じる (onBackPressed)
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url) {
            }

            @Override
            public void onChangelang() {
                // タイトルは呼び出し元が決めた文字列なので、言語切替ではページだけが変わる
            }
        };
    }

    @Override
    public void onBackPressed() {
        // In message mode webHelper is null, so back always closes the screen. With a page, each
        // press goes back one history entry until there is none left.
        if (webHelper != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Results of the file chooser and of the SNS logins started from this screen's page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. The early return then drops all results in
        // message mode, where no page could have started a login.
        super.onActivityResult(requestCode, resultCode, data);
        if (webHelper == null) {
            return;
        }
        switch (requestCode) {
            // The file chooser result is passed to the helper's chrome client, which finishes the
            // pending upload for the page.
            case CCDefaultWebChromeClient.INPUT_FILE_REQUEST_CODE:
                webHelper.ccWebChromeClient.cleanUpOnBackFromFileChooser(this, resultCode, data);
                break;
            // The Facebook result is forwarded only if the helper holds a callback manager.
            // Without one it is ignored.
            case FacebookLogin.REQUEST_CODE:
                if (webHelper.getCallbackManagerFB() != null) {
                    webHelper.getCallbackManagerFB().onActivityResult(requestCode, resultCode, data);
                }
                break;
            case LineLogin.REQUEST_CODE:
                // Each login branch builds a new join callback from webHelper and globals, so the
                // outcome goes back through the helper.
                LineLogin.onResult(webHelper.createJoinRequestCallback(globals, this), resultCode, data);
                break;
            case GoogleLogin.REQUEST_CODE:
                GoogleLogin.handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data),
                        webHelper.createJoinRequestCallback(globals, this), this);
                break;
            case YahooLoginV2.REQUEST_CODE:
                // The authorization code is read from the returned intent. A null intent or an
                // empty code, as on cancel, does nothing.
                String code = data == null ? null : data.getStringExtra("code");
                if (!TextUtils.isEmpty(code)) {
                    YahooLoginV2.login(this, globals, code, webHelper.createJoinRequestCallback(globals, this));
                }
                break;
            default:
                // Every other request code, including ones this screen never started, is handed to
                // TwitterLogin.
                TwitterLogin.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
