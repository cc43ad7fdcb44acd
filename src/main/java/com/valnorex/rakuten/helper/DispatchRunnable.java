package com.valnorex.rakuten.helper;

import android.webkit.WebView;

import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

/**
 * kind 0 needs a ChargeHelperCallback target and a JsonSyntaxException argument. Any other value needs a WebView
 * and a String URL. Mismatched types throw ClassCastException when run.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final Serializable argument;

    public DispatchRunnable(Object target, Serializable arg, int what) {
        this.kind = what;
        this.target = target;
        this.argument = arg;

    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChargeHelper$1.notifyParseError((ChargeHelper.ChargeHelperCallback) target, (JsonSyntaxException) argument);
                break;
            default:
                ((WebView) target).loadUrl((String) argument);
                break;
        }
    }
}
