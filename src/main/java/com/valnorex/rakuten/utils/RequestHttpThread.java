/*
 * Gives static access to the OkHttpClient held by the MyApplication instance, for callers without
 * a Context.
 */
package com.valnorex.rakuten.utils;

import com.valnorex.rakuten.MyApplication;

import okhttp3.OkHttpClient;

/**
 * HTTP 通信用のクライアント。アプリで1つのクライアント(MyApplication.getOkHttpClient)を使う。
 */
public class RequestHttpThread {

    public static OkHttpClient getHttpClient() {
        return MyApplication.getInstance().getOkHttpClient();
    }
}
