package com.valnorex.rakuten;

public final class GameSecondaryRunnable implements Runnable {
    public final int mode;
    public final Activity_Game.AnonymousClass5 owner;

    /**
     * Mode 0 shows the result or its fallback. Every other value resets the crane animation.
     */
    public GameSecondaryRunnable(Activity_Game.AnonymousClass5 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        switch (mode) {
            default -> Activity_Game.AnonymousClass5.runResetCraneAnim(owner);
            case 0 -> Activity_Game.AnonymousClass5.runShowResultOrFallback(owner);
        }
    }
}
