/*
 * Runs Yahoo! JAPAN ID login with the YConnect SDK in two steps joined by the shared
 * YConnectExplicit singleton. getAuthenticationCode initialises that singleton with the client ID,
 * the redirect URI, a fresh state and nonce, and the scopes, then opens the authorisation screen.
 * login later exchanges the returned code for tokens, fetches user info, stores the ID token and
 * reports to the callback on the UI thread. Both steps use the same singleton, so
 * getAuthenticationCode must run before login.
 */
package com.valnorex.rakuten.OAuth;

import android.app.Activity;

import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.SNSLoginType;

import java.util.UUID;

import jp.co.yahoo.yconnect.YConnectExplicit;
import jp.co.yahoo.yconnect.core.oidc.UserInfoObject;

/**
 * Yahoo! JAPAN ID ログイン (YConnect 認可コードフロー)。
 * getAuthenticationCode で認可画面を開き、結果の "code" (REQUEST_CODE) を login に渡す。
 */
public class YahooLoginV2 {

    /**
     * Request code for the authorisation screen's result, distinct from LINE's 1000.
     */
    public static final int REQUEST_CODE = 8000;

    private static final String CLIENT_ID = "clawgame-yconnect-client";
    private static final String REDIRECT_URI = "yj-clawgame://cb";
    /**
     * Requesting the email scope is what lets login pass userInfo.getEmail() as the callback's
     * first argument.
     */
    private static final String[] SCOPE = {"openid", "profile", "email"};

    public static void getAuthenticationCode(Activity activity) {
        YConnectExplicit yconnect = YConnectExplicit.getInstance();
        // State and nonce are new random UUIDs on every call, so each authorisation attempt
        // carries its own values, held by the singleton.
        String state = UUID.randomUUID().toString();
        String nonce = UUID.randomUUID().toString();
        yconnect.init(CLIENT_ID, REDIRECT_URI, state, nonce, SCOPE);
        activity.startActivityForResult(yconnect.getAuthorizationIntent(), REQUEST_CODE);
    }

    /**
     * 認可コードをトークンに換え、UserInfoを取得して callback に渡す。通信するので別スレッドで
     * 行い、結果はUIスレッドで渡す。IDトークンはサーバー送信用に Prefs に保存する。
     */
    public static void login(final Activity activity, final Globals globals, final String code, final Activity_Web.RequestCallback callback) {
        new Thread(() -> {
            YConnectExplicit yconnect = YConnectExplicit.getInstance();
            try {
                // Each step blocks on the network and throws on failure. Any exception skips the
                // remaining steps and lands in the catch, so the ID token is saved only when both
                // the token exchange and the user-info request succeed.
                yconnect.fetchAccessToken(code, CLIENT_ID, REDIRECT_URI);
                final String accessToken = yconnect.getAccessToken();
                final String idToken = yconnect.getIdToken();

                yconnect.requestUserInfo(accessToken);
                final UserInfoObject userInfo = yconnect.getUserInfoObject();

                globals.prefs.setIdToken(idToken);
                activity.runOnUiThread(() -> callback.success(userInfo.getEmail(),
                        userInfo.getName(),
                        accessToken,
                        userInfo.getUserId(),
                        SNSLoginType.YAHOO,
                        ""));
            } catch (Exception e) {
                // The message is built on the worker thread and held in a final local, so the
                // UI-thread lambda can capture it.
                final String message = "Yahoo login failed: " + e.getMessage();
                activity.runOnUiThread(() -> callback.failure(message));
            }
        }).start();
    }
}
