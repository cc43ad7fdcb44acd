/*
 * Passes a failed charge request to a ChargeHelperCallback as a Runnable. Each constructor sets
 * kind by the error type it takes, and run uses kind to cast error back and hand it, with the
 * message, to the matching ChargeHelper$1 notifier.
 */
package com.valnorex.rakuten.helper;

import java.io.IOException;

import okhttp3.Response;

public final class ChargeErrorRunnable implements Runnable {

    public final int kind;
    public final ChargeHelper.ChargeHelperCallback callback;
    public final String text;
    /**
     * Holds either a Response or an IOException, and only kind tells run which cast is valid.
     */
    public final Object error;

    /**
     * @param chargeHelperCallback ChargeHelperCallback
     * @param error Response
     * @param message String
     */
    public ChargeErrorRunnable(ChargeHelper.ChargeHelperCallback chargeHelperCallback, Response error, String message) {
        // kind 0 sends error as a Response to notifyHttpError.
        this.kind = 0;
        this.callback = chargeHelperCallback;
        this.error = error;
        this.text = message;
    }

    /**
     * @param chargeHelperCallback ChargeHelperCallback
     * @param message String
     * @param error IOException
     */
    public ChargeErrorRunnable(ChargeHelper.ChargeHelperCallback chargeHelperCallback, String message, IOException error) {
        // The IOException overload sets kind 1, which run sends to notifyNetworkError.
        this.kind = 1;
        this.callback = chargeHelperCallback;
        this.text = message;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChargeHelper$1.notifyHttpError(callback, (Response) error, this.text);
                break;
            default:
                ChargeHelper$1.notifyNetworkError(callback, this.text, (IOException) error);
                break;
        }
    }

}
