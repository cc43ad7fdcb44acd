package com.valnorex.rakuten;

import android.view.animation.Animation;

// Runs one of several callbacks, picked by mode.
public final class AnimationTaskRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final int index;
    public final Object extra;

    /**
     * What index and extra mean depends on the mode. owner and extra must have the types that the
     * mode casts them to.
     */
    public AnimationTaskRunnable(Object owner, int index, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 needs an Activity_Game owner and an Animation extra.
            case 0 -> {
                Activity_Game activity = (Activity_Game) owner;
                Animation animation = (Animation) extra;
                activity.showCountAnimationAction(index, animation);
            }
        }
    }

}
