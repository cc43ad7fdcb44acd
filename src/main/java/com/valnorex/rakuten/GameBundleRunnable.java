package com.valnorex.rakuten;

import android.os.Bundle;

// Runs one of the game event handlers that take a bundle, picked by mode.
public final class GameBundleRunnable implements Runnable {
    public final int mode;
    public final Activity_Game.AnonymousClass11 owner;
    public final Bundle bundle;

    /**
     * The bundle is passed unchanged to the chosen handler. Modes 0 to 3 are named, and any other
     * value runs runSessionCameraChange.
     */
    public GameBundleRunnable(Activity_Game.AnonymousClass11 owner, Bundle bundle, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.bundle = bundle;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game.AnonymousClass11.runPaymentResponseInUse(owner, bundle);
            case 2 -> Activity_Game.AnonymousClass11.runProcessPrizeOut(owner, bundle);
            case 3 -> Activity_Game.AnonymousClass11.runSessionAccumulatedPlayCount(owner, bundle);
            default -> Activity_Game.AnonymousClass11.runSessionCameraChange(owner, bundle);
            case 0 -> Activity_Game.AnonymousClass11.runProcessCantPlayAnymore5S(owner, bundle);
        }
    }
}
