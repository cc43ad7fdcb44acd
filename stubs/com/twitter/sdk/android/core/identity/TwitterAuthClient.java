// Stand-in for Twitter Kit's TwitterAuthClient (not served here). authorize opens the Twitter
// authorization screen for request code 140; onActivityResult turns its result into a session.
// Result extras: "token", "secret", "user_id" (long) and "user_name" with RESULT_OK = success;
// anything else = failure ("error" extra as the message).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.OAuthActivity";

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> cb = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("token") != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                    data.getLongExtra("user_id", 0L),
                    data.getStringExtra("user_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            cb.success(new Result<>(session));
        } else {
            String message = data == null ? null : data.getStringExtra("error");
            cb.failure(new TwitterException(message == null ? "Authorization failed" : message));
        }
    }
}
