package com.valnorex.rakuten;

// Runs one of several callbacks, picked by mode.
public final class NestedStartRunnable implements Runnable {
    public final int mode;
    public final Object owner;

    /**
     * owner is cast according to mode. Mode 0 needs the news scroll listener (GameNewsScrollListener), mode 1 needs
     * GameChargeAlertListener, and any other value needs Activity_Intro.MarketStatusListener. A
     * mismatched owner throws ClassCastException.
     */
    public NestedStartRunnable(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> GameChargeAlertListener.dispatchShowChargeItems((GameChargeAlertListener) owner);
            default -> Activity_Intro.MarketStatusListener.dispatchClosed((Activity_Intro.MarketStatusListener) owner);
            case 0 -> ((GameNewsScrollListener) owner).advanceNews();
        }
    }
}
