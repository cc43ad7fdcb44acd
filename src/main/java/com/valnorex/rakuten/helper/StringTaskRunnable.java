package com.valnorex.rakuten.helper;

/**
 * kind 0 passes pageName to loadPageUrl; any other value passes it to loadPage.
 */
public final class StringTaskRunnable implements Runnable {
    public final int kind;
    public final String pageName;

    public StringTaskRunnable(String name, int i) {
        kind = i;
        pageName = name;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebViewHelper$3.loadPageUrl(pageName);
                break;
            default:
                WebViewHelper$3.loadPage(pageName);
                break;
        }
    }
}
