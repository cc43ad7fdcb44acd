package com.valnorex.rakuten;

import android.os.Bundle;

// Runs one of the game event handlers that take a bundle, picked by mode.
public final class GameBundleRunnable implements Runnable {
    public final int mode;
    public final GameSocketReceiver owner;
    public final Bundle bundle;

    /**
     * The bundle is passed unchanged to the chosen handler. Modes 0 to 3 are named, and any other
     * value runs sessionCameraChange.
     */
    public GameBundleRunnable(GameSocketReceiver owner, Bundle bundle, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.bundle = bundle;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> owner.paymentResponseInUse(bundle);
            case 2 -> owner.processPrizeOut(bundle, owner.activity.IS_NO_STOCK, false);
            case 3 -> owner.sessionAccumulatedPlayCount(bundle);
            default -> owner.sessionCameraChange(bundle);
            case 0 -> owner.processCantPlayAnymore5S(bundle);
        }
    }
}
