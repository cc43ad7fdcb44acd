/*
 * Routes a JavaScript dialog button click to CCDefaultWebChromeClient. Kind 0 goes to
 * confirmJsAlert, kind 1 to confirmJsResult, and any other value to cancelJsResult, each given the
 * stored JsResult with the clicked dialog and button.
 */
package com.valnorex.rakuten.helper;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class WebChromeDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    /**
     * The page's script stays blocked until this result is confirmed or cancelled.
     */
    public final JsResult result;

    public WebChromeDialogClickListener(JsResult jsResult, int what) {
        this.kind = what;
        this.result = jsResult;
    }

    /**
     * CCDefaultWebChromeClientに定義されたメソッドを呼び出す
     *
     * @param dialog DialogInterface
     * @param which int
     * @see CCDefaultWebChromeClient
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                CCDefaultWebChromeClient.confirmJsAlert(result, dialog, which);
                break;
            case 1:
                CCDefaultWebChromeClient.confirmJsResult(result, dialog, which);
                break;
            default:
                CCDefaultWebChromeClient.cancelJsResult(result, dialog, which);
                break;
        }
    }

}
