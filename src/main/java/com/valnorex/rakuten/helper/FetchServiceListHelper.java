/*
 * Requests the game list from the server, sending the current user's identity as query parameters.
 * The constructor reads user device, id, partner code and key once, so later preference changes
 * are not picked up. fetchServiceList then sends an asynchronous GET and leaves the reply to the
 * caller's Callback.
 */
package com.valnorex.rakuten.helper;

import android.text.TextUtils;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.URLs;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FetchServiceListHelper {
    private final String userId;
    private final String userDevice;
    private final String partnerCode;
    private final String userKey;

    private final OkHttpClient client;

    public FetchServiceListHelper(Activity_Base activity, OkHttpClient client) {
        this.client = client;
        this.userDevice = "" + Activity_Base.getUserDevice();
        this.userId = String.valueOf(activity.globals.prefs.getUserId());
        this.partnerCode = String.valueOf(Activity_Base.getPartnerCode());

        String userKey = activity.globals.prefs.getUserKey();
        if (TextUtils.isEmpty(userKey)) {
            // An empty user key is replaced by the simple login key.
            userKey = activity.globals.prefs.getSimpleLoginKey();
        }
        this.userKey = userKey;
    }

    public void fetchServiceList(Callback callback) {
        String url = Constants.HOST + URLs.GAME_LIST.getValue();

        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.get(url);
        } catch (IllegalArgumentException ignored) {
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // addQueryParameter percent-encodes each value.
        urlBuilder.addQueryParameter("user_device", this.userDevice);
        urlBuilder.addQueryParameter("user_id", this.userId);
        urlBuilder.addQueryParameter("partner_code", this.partnerCode);
        urlBuilder.addQueryParameter("user_key", this.userKey);

        Request.Builder builder = new Request.Builder();
        builder.url(urlBuilder.build());
        builder.method("GET", null);
        Request httpRequest = builder.build();

        Call call = client.newCall(httpRequest);
        // OkHttp runs the callback on a background thread, not on the UI thread.
        call.enqueue(callback);
    }

}
