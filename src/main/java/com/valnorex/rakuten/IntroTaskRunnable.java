/*
 * Defers an Activity_Intro static dispatch step as a Runnable.
 */
package com.valnorex.rakuten;

public final class IntroTaskRunnable implements Runnable {
    public final int mode;
    public final Activity_Intro intro;

    public IntroTaskRunnable(Activity_Intro intro, int mode) {
        this.mode = mode;
        this.intro = intro;
    }


    @Override
    public final void run() {
        // Only mode 0 sets up the logo layout, and any other value goes to
        // dispatchPlayJingleIfIdle.
        switch (mode) {
            default -> Activity_Intro.dispatchPlayJingleIfIdle(intro);
            case 0 -> Activity_Intro.dispatchSetupLogoLayout(intro);
        }
    }

}
