package com.valnorex.rakuten;

public final class NestedGameRunnable implements Runnable {
    public final int mode;
    public final Activity_Game.AnonymousClass1.AnonymousClass1 owner;

    /**
     * Mode 0 starts the scroll. Any other value advances the news.
     */
    public NestedGameRunnable(Activity_Game.AnonymousClass1.AnonymousClass1 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            default -> Activity_Game.AnonymousClass1.AnonymousClass1.advanceNews(owner);
            case 0 -> Activity_Game.AnonymousClass1.AnonymousClass1.startScroll(owner);
        }
    }

}
