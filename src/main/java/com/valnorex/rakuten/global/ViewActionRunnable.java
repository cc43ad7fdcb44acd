package com.valnorex.rakuten.global;

import android.content.Context;
import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Mode 0 treats value as a string resource id for a toast on a Context. Mode 1 passes value to
 * d0.b_2.g. Any other mode needs a SideSheetBehavior target.
 */
public final class ViewActionRunnable implements Runnable{

    private final int mode, value;
    private final Object target;

    public ViewActionRunnable(int value, int mode, Object target){
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Globals.showToastResOnUi((Context) target, value);
                break;
            }
            case 1: {
                ((d0.b_2) target).g(value);
                break;
            }
            default: {
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                View sideSheet = (View) behavior.p.get();
                // get() may return null, and then nothing happens.
                if (sideSheet != null) {
                    behavior.t(sideSheet, value, false);
                }
                break;
            }
        }
    }

}
