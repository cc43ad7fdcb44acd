/*
 * Wraps Google Sign-In. getApiClient builds a client that requests the email and an ID token, and
 * login launches its intent with REQUEST_CODE. handleSignInResult turns the returned result into a
 * success or failure call on the request callback. logout accepts a null client.
 */
package com.valnorex.rakuten.OAuth;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.global.SNSLoginType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Googleログイン。結果は onActivityResult (REQUEST_CODE) から handleSignInResult に渡される。
 */
public class GoogleLogin {

    public static final int REQUEST_CODE = 2000;

    /** サーバーがIDトークンを検証するWebクライアントID */
    private static final String SERVER_CLIENT_ID = "000000000000-clawgame.apps.googleusercontent.com";

    /**
     * メールアドレスとIDトークンを要求するクライアントを作る
     */
    public static GoogleSignInClient getApiClient(Activity_Base activity) {
        // requestIdToken binds the returned ID token to the server's client ID, so the server can
        // check the token's audience.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(SERVER_CLIENT_ID)
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    public static void login(Activity_Base activity, GoogleSignInClient client) {
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_CODE);
    }

    /**
     * このヘルパーでログインしていない時はクライアントがないので何もしない
     */
    public static void logout(GoogleSignInClient client) {
        if (client != null) {
            client.signOut();
        }
    }

    /**
     * IDトークンをトークン、GoogleのユーザーIDをプロバイダーIDとして callback に渡す
     */
    public static void handleSignInResult(GoogleSignInResult result, Activity_Web.RequestCallback callback, Activity_Base activity) {
        // A null result counts as a failure and is reported with code -1; otherwise the status
        // code from the result is put in parentheses in the message.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // The argument order matches the Facebook path: email, name, token, provider ID, login
            // type, then an empty trailing value.
            callback.success(account.getEmail(),
                    account.getDisplayName(),
                    account.getIdToken(),
                    account.getId(),
                    SNSLoginType.GOOGLE,
                    "");
        } else {
            // Only the failure path dismisses the progress view here.
            activity.dismissViewProgress();
            int code = result == null ? -1 : result.getStatus().getStatusCode();
            callback.failure("Google login failed (" + code + ")");
        }
    }
}
