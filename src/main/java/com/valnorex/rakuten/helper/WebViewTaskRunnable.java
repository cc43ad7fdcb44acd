package com.valnorex.rakuten.helper;

/**
 * kind 0 reloads the current URL, 1 loads the login page, and any other value reloads the page.
 */
public final class WebViewTaskRunnable implements Runnable {

    public final int kind;

    public WebViewTaskRunnable(int i) {
        kind = i;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebViewHelper$3.reloadCurrentUrl();
                break;
            case 1:
                WebViewHelper$3.loadLoginPage();
                break;
            default:
                WebViewHelper$3.reloadPage();
                break;
        }
    }
}
