// Stand-in for the LINE SDK's LineLoginApi (not served here). getLoginIntent names the LINE login
// screen; its result intent carries string extras "access_token", "user_id", "display_name"
// (success when "access_token" is set), or "error". No intent or no extras means cancelled.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("package_name", context.getPackageName());
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled"));
        }
        String token = intent.getStringExtra("access_token");
        if (token == null) {
            String error = intent.getStringExtra("error");
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError(error == null ? "no access token" : error));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(intent.getStringExtra("user_id"), intent.getStringExtra("display_name")),
                new LineCredential(new LineAccessToken(token)),
                null);
    }
}
