package com.valnorex.rakuten;

public final class GameCallbackRunnable implements Runnable {
    public final int mode;
    public final Activity_Game$12 owner;

    /**
     * Only mode 0 runs the no-connect handler. Every other value runs the cut-connect handler.
     */
    public GameCallbackRunnable(Activity_Game$12 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            default -> Activity_Game$12.dispatchCutConnect(owner);
            case 0 -> Activity_Game$12.dispatchNoConnect(owner);
        }
    }

}
