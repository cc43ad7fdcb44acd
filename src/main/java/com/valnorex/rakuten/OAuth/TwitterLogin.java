/*
 * Runs Twitter login through the Twitter SDK's TwitterAuthClient and reports the resulting session
 * to a join-request callback taken from the shared web view helper. login keeps the client in a
 * static field. The screen must forward its activity results through onActivityResult so that this
 * client can finish authorization; before any login, the forward does nothing. SessionCallback
 * maps a session to the callback's six-argument success and any TwitterException to failure.
 * logout only clears the SDK's active session.
 */
package com.valnorex.rakuten.OAuth;

import android.content.Intent;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.global.SNSLoginType;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitterログイン。結果は画面の onActivityResult から TwitterLogin.onActivityResult に渡し、
 * 現在の WebViewHelper の SNSログインコールバックで処理する。
 */
public class TwitterLogin {

    /**
     * Holds the client of the latest login so the static onActivityResult can reach it. A second
     * login replaces it.
     */
    private static TwitterAuthClient authClient;

    public static void login(Activity_Base activity) {
        Activity_Web.RequestCallback callback =
                Activity_Base.webViewHelper.createJoinRequestCallback(activity.globals, activity);
        authClient = new TwitterAuthClient();
        authClient.authorize(activity, new SessionCallback(callback));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * OAuthトークンとシークレット、TwitterのユーザーIDを渡す
     */
    static final class SessionCallback extends Callback<TwitterSession> {

        private final Activity_Web.RequestCallback callback;

        SessionCallback(Activity_Web.RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void success(Result<TwitterSession> result) {
            TwitterSession session = result.data;
            TwitterAuthToken authToken = session.getAuthToken();
            // The email is passed empty. Unlike LINE and Yahoo, the last argument carries the
            // OAuth token secret, and the numeric Twitter user ID is converted to a string.
            callback.success("",
                    session.getUserName(),
                    authToken.token,
                    String.valueOf(session.getUserId()),
                    SNSLoginType.TWITTER,
                    authToken.secret);
        }

        @Override
        public void failure(TwitterException exception) {
            // Any failure, including cancellation, reaches the callback as one message with the
            // exception text appended.
            callback.failure("Twitter login failed: " + exception.getMessage());
        }
    }
}
