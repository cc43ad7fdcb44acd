/*
 * Runs one action on the shared WebViewHelper.view, chosen by kind. Kind 0 loads the current URL
 * again, 1 opens the login path on Constants.WEBVIEW_HOST, and any other value calls reload.
 */
package com.valnorex.rakuten.helper;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.URLs;

public final class WebViewTaskRunnable implements Runnable {

    public final int kind;

    public WebViewTaskRunnable(int i) {
        kind = i;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebViewHelper.view.loadUrl(WebViewHelper.view.getUrl());
                break;
            case 1:
                WebViewHelper.view.loadUrl(Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue());
                break;
            default:
                WebViewHelper.view.reload();
                break;
        }
    }
}
