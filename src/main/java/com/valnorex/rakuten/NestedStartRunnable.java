package com.valnorex.rakuten;

// Runs one of several callbacks, picked by mode.
public final class NestedStartRunnable implements Runnable {
    public final int mode;
    public final Object owner;

    /**
     * owner is cast according to mode. Mode 0 needs the nested news class, mode 1 needs
     * Activity_Game.AnonymousClass22, and any other value needs Activity_Intro.AnonymousClass2. A
     * mismatched owner throws ClassCastException.
     */
    public NestedStartRunnable(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game.AnonymousClass22.runGameTask((Activity_Game.AnonymousClass22) owner);
            default -> Activity_Intro.AnonymousClass2.runIntroTask((Activity_Intro.AnonymousClass2) owner);
            case 0 -> Activity_Game.AnonymousClass1.AnonymousClass1.AnonymousClass1.runNewsTask((Activity_Game.AnonymousClass1.AnonymousClass1.AnonymousClass1) owner);
        }
    }
}
