package com.valnorex.rakuten.helper;

/**
 * kind 0 runs BridgeHelper.reloadWebView on target. Any other value calls success, so target must
 * be a ChargeHelperCallback.
 */
public final class CallbackRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public CallbackRunnable(Object target, int what) {
        this.kind = what;
        this.target = target;

    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((BridgeHelper) target).reloadWebView();
                break;
            default:
                ((ChargeHelper.ChargeHelperCallback) target).success();
                break;
        }
    }
}
