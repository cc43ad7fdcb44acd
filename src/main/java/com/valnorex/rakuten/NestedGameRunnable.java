/*
 * Defers a GameNewsSlideListener news step as a Runnable, chosen by mode.
 */
package com.valnorex.rakuten;

public final class NestedGameRunnable implements Runnable {
    public final int mode;
    public final GameNewsSlideListener owner;

    public NestedGameRunnable(GameNewsSlideListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 calls scrollNewsTitle, and any other value calls advanceNews.
        switch (mode) {
            default -> owner.advanceNews();
            case 0 -> owner.scrollNewsTitle();
        }
    }

}
