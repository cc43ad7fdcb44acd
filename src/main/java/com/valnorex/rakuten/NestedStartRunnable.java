package com.valnorex.rakuten;

// Runs one of several callbacks, picked by mode.
public final class NestedStartRunnable implements Runnable {
    public final int mode;
    public final Object owner;

    /**
     * owner is cast according to mode. Mode 0 needs the nested news class (Activity_Game$1$1$1), mode 1 needs
     * Activity_Game$22, and any other value needs Activity_Intro$2. A
     * mismatched owner throws ClassCastException.
     */
    public NestedStartRunnable(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game$22.dispatchShowChargeItems((Activity_Game$22) owner);
            default -> Activity_Intro$2.dispatchClosed((Activity_Intro$2) owner);
            case 0 -> ((Activity_Game$1$1$1) owner).advanceNews();
        }
    }
}
