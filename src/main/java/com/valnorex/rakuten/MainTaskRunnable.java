/*
 * Defers one of two Activity_Main methods as a Runnable, chosen by mode.
 */
package com.valnorex.rakuten;

public final class MainTaskRunnable implements Runnable {
    public final int mode;
    public final Activity_Main main;

    public MainTaskRunnable(Activity_Main main, int mode) {
        this.mode = mode;
        this.main = main;
    }


    @Override
    public final void run() {
        // Mode 0 calls showCategoryFromIntent, and any other value calls adjustFooterCircle.
        switch (mode) {
            default -> main.adjustFooterCircle();
            case 0 -> main.showCategoryFromIntent();
        }
    }

}
