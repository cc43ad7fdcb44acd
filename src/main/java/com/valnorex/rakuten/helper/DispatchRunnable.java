package com.valnorex.rakuten.helper;

import android.webkit.WebView;

import com.google.gson.p_2;

import java.io.Serializable;

/**
 * kind 0 needs a ChargeHelperCallback target and a p_2 argument. Any other value needs a WebView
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
                ChargeHelper$1.notifyParseError((ChargeHelper.ChargeHelperCallback) target, (p_2) argument);
                break;
            default:
                WebViewHelper$1.loadUrl((WebView) target, (String) argument);
                break;
        }
    }
}
