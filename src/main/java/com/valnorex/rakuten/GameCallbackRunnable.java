package com.valnorex.rakuten;

public final class GameCallbackRunnable implements Runnable {
    public final int mode;
    public final Activity_Game.AnonymousClass12 owner;

    /**
     * Only mode 0 runs the no-connect handler. Every other value runs the cut-connect handler.
     */
    public GameCallbackRunnable(Activity_Game.AnonymousClass12 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            default -> Activity_Game.AnonymousClass12.runCutConnectHandler(owner);
            case 0 -> Activity_Game.AnonymousClass12.runNoConnectHandler(owner);
        }
    }

}
