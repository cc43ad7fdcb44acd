/*
 * Starts LINE login through the LINE SDK's login screen and turns the returned result into a call
 * on an Activity_Web.RequestCallback. It can also revoke the session. callLoginActivity must run
 * first. The host activity's onActivityResult then hands the data for REQUEST_CODE to onResult.
 * logout builds its own API client from the same channel ID and runs the network call on a new
 * thread.
 */
package com.valnorex.rakuten.OAuth;

import android.app.Activity;
import android.content.Intent;

import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.global.SNSLoginType;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * LINEログイン。結果は onActivityResult (REQUEST_CODE) から onResult に渡される。
 */
public class LineLogin {

    /**
     * The host's onActivityResult compares against this value before calling onResult. It differs
     * from YahooLoginV2's 8000, so the two login results can be told apart.
     */
    public static final int REQUEST_CODE = 1000;

    /** LINEログインのチャネルID */
    private static final String CHANNEL_ID = "1650000000";

    public static void callLoginActivity(Activity activity) {
        Intent intent = LineLoginApi.getLoginIntent(activity, CHANNEL_ID);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * アクセストークンの取り消しは通信するので別スレッドで行う
     */
    public static void logout(Activity activity) {
        final LineApiClient client = new LineApiClientBuilder(activity, CHANNEL_ID).build();
        // The thread is fire-and-forget: the response of client.logout is discarded, so the caller
        // never learns whether revocation succeeded.
        new Thread(client::logout).start();
    }

    /**
     * アクセストークンとLINEのユーザーIDを渡す。メールはLINEから受け取らない。
     */
    public static void onResult(Activity_Web.RequestCallback callback, int resultCode, Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        // SUCCESS fills the callback from the profile and the credential. CANCEL and every other
        // response code become a failure string, and only the other codes carry the SDK's error
        // message.
        switch (result.getResponseCode()) {
            case SUCCESS:
                LineProfile profile = result.getLineProfile();
                // The first and last arguments (email and secret) are passed empty. The access
                // token string and the LINE user ID identify the user.
                callback.success("",
                        profile.getDisplayName(),
                        result.getLineCredential().getAccessToken().getTokenString(),
                        profile.getUserId(),
                        SNSLoginType.LINE,
                        "");
                break;
            case CANCEL:
                callback.failure("LINE login cancelled");
                break;
            default:
                callback.failure("LINE login failed: " + result.getErrorData().getMessage());
                break;
        }
    }
}
