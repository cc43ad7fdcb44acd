package com.valnorex.rakuten.customGlide;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.j_2;

import p3.a_2;

import tg.t_2;

/**
 * Routes Glide's network loads through the client from {@link UnsafeOkHttpClient}.
 */
public class UnsafeOkHttpGlideModule extends a_2 {
    @Override
    public void registerComponents(Context context, b_2 glide, j_2 registry) {
        // A new client is built on every call, and a null result is passed on unchanged.
        t_2 client = UnsafeOkHttpClient.getUnsafeOkHttpClient();
        registry.j(new z2.b_2(client));
    }
}
