package com.valnorex.rakuten;

public final class StaticGameRunnable implements Runnable {
    public final int mode;

    /**
     * There is no owner because every target is static. Mode 0 runs runAuthMoveY, 1 selects side,
     * 2 selects bird, and any other value selects front.
     */
    public StaticGameRunnable(int mode) {
        this.mode = mode;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game.changeCameraToSide();
            case 2 -> Activity_Game.changeCameraToBird();
            default -> Activity_Game.changeCameraToFront();
            case 0 -> Activity_Game.AnonymousClass11.runAuthMoveY();
        }
    }
}
