package com.valnorex.rakuten.global;

import ah.n_2;

import android.app.Activity;

import com.valnorex.rakuten.utils.RequestHttpThread;

import d7.a0_2;

import gh.a_2;

import tg.e_2;
import tg.o_2;
import tg.t_2;

import xg.p_2;

public class LoginBonusChecker {
    /**
     * Sends a GET with the stored user_id and user_key to CHECK_LOGIN_BONUS on Constants.HOST; the
     * outcome reaches only callback.
     */
    public static void check(Activity activity, Globals globals, e_2 callback) {

        String url = Constants.HOST + URLs.CHECK_LOGIN_BONUS.getValue();
        o_2 request = null;
        try {
            a0_2 builder = new a0_2(1);
            builder.f(null, url);
            request = builder.c();
        } catch (IllegalArgumentException e) {
        }

        a0_2 urlBuilder = request.f();
        // Concatenating with "" turns the user id into a String.
        urlBuilder.a("user_id", "" + globals.prefs.getUserId());
        urlBuilder.a("user_key", globals.prefs.getUserKey());
        String executeUrl = urlBuilder.c().h;

        t_2 okHttpClient = RequestHttpThread.getHttpClient();
        n_2 requestBuilder = new n_2();
        requestBuilder.c(executeUrl);
        requestBuilder.b("GET", null);
        a_2 getRequest = new a_2(requestBuilder);
        p_2 call = new p_2(okHttpClient, getRequest);
        call.c(callback);
    }
}
