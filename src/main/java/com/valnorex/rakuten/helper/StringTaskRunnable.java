package com.valnorex.rakuten.helper;

/**
 * Loads pageName (a full URL) into the current WebViewHelper.view; kind 0 and any other value do the
 * same.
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
                WebViewHelper.view.loadUrl(pageName);
                break;
            default:
                WebViewHelper.view.loadUrl(pageName);
                break;
        }
    }
}
