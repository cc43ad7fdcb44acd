/*
 * Defers a GameCountAnimationListener action as a Runnable, and both targets are static dispatch
 * methods that take the owner explicitly.
 */
package com.valnorex.rakuten;

public final class GameSecondaryRunnable implements Runnable {
    public final int mode;
    public final GameCountAnimationListener owner;

    /**
     * Mode 0 starts play mode 2. Every other value restarts the count animation.
     */
    public GameSecondaryRunnable(GameCountAnimationListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        // Arrow cases never fall through, so default listed first still leaves mode 0 to its own
        // case.
        switch (mode) {
            default -> GameCountAnimationListener.dispatchRestartCountAnimation(owner);
            case 0 -> GameCountAnimationListener.dispatchPlayStatus(owner);
        }
    }
}
