/*
 * Drives the web Sign in with Apple flow through static state. createAuthorizationURI issues a
 * fresh random state and builds the authorize URL. setCallbackParam later parses the redirect,
 * checks that state, and fills the token, code, email and provider ID read by the getters. The two
 * calls must run in that order in the same process, because the expected state is kept only in a
 * static field.
 */
package com.valnorex.rakuten.OAuth;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.valnorex.rakuten.global.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Sign in with Apple (Web フロー)。
 * createAuthorizationURI をWebViewで開き、サーバーの H_WEB/login/apple/callback に戻った時の
 * URL (code, id_token, state, user をクエリかフラグメントに持つ) を setCallbackParam に渡す。
 */
public class AppleSignIn {

    private static final String AUTHORIZATION_ENDPOINT = "https://appleid.apple.com/auth/authorize";
    /** Services ID */
    private static final String CLIENT_ID = "example.clawgame.signin";
    private static final String CALLBACK_PATH = "/login/apple/callback";

    private static String state = "";
    private static String idToken = "";
    private static String code = "";
    private static String email = "";
    private static String providerId = "";

    public static String createAuthorizationURI() {
        // Each call replaces the expected state, so a callback from an earlier URL fails the
        // check.
        state = UUID.randomUUID().toString();
        return Uri.parse(AUTHORIZATION_ENDPOINT).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", Constants.WEBVIEW_HOST + CALLBACK_PATH)
                .appendQueryParameter("response_type", "code id_token")
                .appendQueryParameter("scope", "name email")
                .appendQueryParameter("response_mode", "form_post")
                .appendQueryParameter("state", state)
                .build().toString();
    }

    /**
     * コールバックURLから値を取り出す。state が要求時と違う時は何も受け取らない。
     * メールは user (初回のみ) か IDトークンの email、プロバイダーIDは IDトークンの sub。
     */
    public static void setCallbackParam(Uri uri) {
        Uri params = uri;
        // When id_token is absent from the query but a fragment exists, the fragment is reparsed
        // as a query; for example, '#code=a&state=s' becomes '?code=a&state=s'.
        if (TextUtils.isEmpty(uri.getQueryParameter("id_token")) && !TextUtils.isEmpty(uri.getFragment())) {
            params = Uri.parse("?" + uri.getFragment());
        }

        // Cleared before the state check, so a rejected callback leaves every getter returning an
        // empty string.
        idToken = "";
        code = "";
        email = "";
        providerId = "";

        String returnedState = params.getQueryParameter("state");
        // A missing state is accepted; only a present, different value aborts.
        if (returnedState != null && !returnedState.equals(state)) {
            return;
        }

        idToken = nonNull(params.getQueryParameter("id_token"));
        code = nonNull(params.getQueryParameter("code"));

        JSONObject claims = decodeClaims(idToken);
        providerId = claims.optString("sub", "");
        email = claims.optString("email", "");

        String user = params.getQueryParameter("user");
        // The user JSON, when present and holding an email, overrides the email taken from the
        // token.
        if (!TextUtils.isEmpty(user)) {
            try {
                String userEmail = new JSONObject(user).optString("email", "");
                if (!userEmail.isEmpty()) {
                    email = userEmail;
                }
            } catch (JSONException e) {
                // user が壊れていても IDトークンのメールを使う
            }
        }
    }

    public static String getIdToken() {
        return idToken;
    }

    public static String getCode() {
        return code;
    }

    public static String getEmail() {
        return email;
    }

    public static String getProviderId() {
        return providerId;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * JWT のペイロード部 (2番目) を読む。署名の検証はサーバーが行う。
     */
    private static JSONObject decodeClaims(String jwt) {
        // A token with no dot yields empty claims, which leaves sub and email empty.
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return new JSONObject();
        }
        try {
            // The payload is URL-safe Base64 without padding; bad Base64 or bad JSON also falls
            // back to empty claims.
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return new JSONObject();
        }
    }
}
