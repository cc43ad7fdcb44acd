package com.valnorex.rakuten.helper;

import ah.n_2;

import android.text.TextUtils;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.URLs;

import d7.a0_2;

import tg.o_2;
import tg.t_2;

import xg.p_2;

/**
 * Builds the GET request for the game list, passing the user's identity as query parameters.
 */
public class FetchServiceListHelper {
    private final String userId;
    private final String userDevice;
    private final String partnerCode;
    private final String userKey;

    private final t_2 client;

    public FetchServiceListHelper(Activity_Base activity, t_2 client) {
        this.client = client;
        // String concatenation turns a null device value into "null" instead of throwing.
        this.userDevice = "" + Activity_Base.getUserDevice();
        this.userId = String.valueOf(activity.globals.prefs.getUserId());
        this.partnerCode = String.valueOf(Activity_Base.getPartnerCode());

        String userKey = activity.globals.prefs.getUserKey();
        // When no user key is stored, the simple-login key is sent as user_key instead.
        if (TextUtils.isEmpty(userKey)) {
            userKey = activity.globals.prefs.getSimpleLoginKey();
        }
        this.userKey = userKey;
    }

    public void fetchServiceList(tg.e_2 callback) {
        String url = Constants.HOST + URLs.GAME_LIST.getValue();

        o_2 httpUrl = null;
        try {
            a0_2 newBuilder = new a0_2(1);
            newBuilder.f(null, url);
            httpUrl = newBuilder.c();
        } catch (IllegalArgumentException ignored) {
        }
        a0_2 urlBuilder = httpUrl.f();
        // The four parameters are appended in this fixed order.
        urlBuilder.a("user_device", this.userDevice);
        urlBuilder.a("user_id", this.userId);
        urlBuilder.a("partner_code", this.partnerCode);
        urlBuilder.a("user_key", this.userKey);

        n_2 builder = new n_2();
        builder.d = urlBuilder.c();
        builder.b("GET", null);
        gh.a_2 httpRequest = new gh.a_2(builder);

        p_2 spiceRequest = new p_2(client, httpRequest);
        // The caller's callback gets the raw response and handles threading itself.
        spiceRequest.c(callback);
    }

}
