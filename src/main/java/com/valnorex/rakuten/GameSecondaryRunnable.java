package com.valnorex.rakuten;

public final class GameSecondaryRunnable implements Runnable {
    public final int mode;
    public final Activity_Game$5 owner;

    /**
     * Mode 0 starts play mode 2. Every other value restarts the count animation.
     */
    public GameSecondaryRunnable(Activity_Game$5 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        switch (mode) {
            default -> Activity_Game$5.dispatchRestartCountAnimation(owner);
            case 0 -> Activity_Game$5.dispatchPlayStatus(owner);
        }
    }
}
