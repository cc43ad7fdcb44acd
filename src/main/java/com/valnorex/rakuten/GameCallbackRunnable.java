/*
 * Wraps a GameSocketConnectListener callback in a Runnable, and mode picks the static dispatch
 * method that receives the owner.
 */
package com.valnorex.rakuten;

public final class GameCallbackRunnable implements Runnable {
    public final int mode;
    public final GameSocketConnectListener owner;

    public GameCallbackRunnable(GameSocketConnectListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 dispatches no-connect, and any other value, negatives included, dispatches
        // cut-connect.
        switch (mode) {
            default -> GameSocketConnectListener.dispatchCutConnect(owner);
            case 0 -> GameSocketConnectListener.dispatchNoConnect(owner);
        }
    }

}
