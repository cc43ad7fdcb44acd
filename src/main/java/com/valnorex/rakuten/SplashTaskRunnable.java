/*
 * Defers one of two Activity_Splash steps as a Runnable, chosen by mode.
 */
package com.valnorex.rakuten;

public final class SplashTaskRunnable implements Runnable {
    public final int mode;
    public final Activity_Splash splash;

    public SplashTaskRunnable(Activity_Splash splash, int mode) {
        this.mode = mode;
        this.splash = splash;
    }


    @Override
    public final void run() {
        // Mode 0 calls showSplashText, and every other value calls requestPermissionIfNeeded.
        switch (mode) {
            default -> splash.requestPermissionIfNeeded();
            case 0 -> splash.showSplashText();
        }
    }
}
