package com.valnorex.rakuten.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * JavaScript object added to the pages as "VALNOREX" (WebViewHelper.setBridge).
 * JS calls arrive on a WebView worker thread, so every call is posted to the UI thread
 * (CallbackRunnable kind 0) before it touches the WebView.
 */
public class BridgeHelper {

    private final Context context;
    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BridgeHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * ページからの再読み込み要求 (VALNOREX.reload())
     */
    @JavascriptInterface
    public void reload() {
        handler.post(new CallbackRunnable(this, 0));
    }

    /**
     * UIスレッドで実行される (CallbackRunnable kind 0)
     */
    void reloadWebView() {
        webView.reload();
    }
}
