/*
 * Starts an asynchronous GET to the login bonus endpoint on HOST, with the stored user_id and
 * user_key as query parameters. The response or failure goes to the caller's OkHttp callback. The
 * request uses the shared client from RequestHttpThread, and the method returns before the call
 * completes.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;

import com.valnorex.rakuten.utils.RequestHttpThread;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoginBonusChecker {
    public static void check(Activity activity, Globals globals, Callback callback) {

        String url = Constants.HOST + URLs.CHECK_LOGIN_BONUS.getValue();
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.get(url);
        } catch (IllegalArgumentException e) {
        }

        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder.addQueryParameter("user_id", "" + globals.prefs.getUserId());
        urlBuilder.addQueryParameter("user_key", globals.prefs.getUserKey());
        String executeUrl = urlBuilder.build().toString();

        OkHttpClient okHttpClient = RequestHttpThread.getHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(executeUrl);
        requestBuilder.method("GET", null);
        Request getRequest = requestBuilder.build();
        Call call = okHttpClient.newCall(getRequest);
        call.enqueue(callback);
    }
}
