package com.valnorex.rakuten;

public final class GameIntRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final int value;

    /**
     * Mode 0 needs a GameSocketReceiver owner. Any other mode needs an Activity_Game
     * and passes value to showCountImageAction.
     */
    public GameIntRunnable(int value, int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }


    @Override
    public final void run() {
        switch (mode) {
            default -> ((Activity_Game) owner).showCountImageAction(value);
            case 0 -> ((GameSocketReceiver) owner).auth(value, null);
        }
    }

}
