/*
 * Routes a dialog button click to one of two static dispatch methods on
 * Activity_Intro.LogoTextScaleListener, passing the dialog and the clicked button index on
 * unchanged.
 */
package com.valnorex.rakuten;

import android.content.DialogInterface;

public final class IntroDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity_Intro.LogoTextScaleListener owner;

    public IntroDialogClickListener(Activity_Intro.LogoTextScaleListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Mode 0 goes to dispatchOpenWifiSettings, and every other value, negatives included, goes
        // to dispatchCloseApp.
        switch (mode) {
            default -> Activity_Intro.LogoTextScaleListener.dispatchCloseApp(owner, dialogInterface, i);
            case 0 -> Activity_Intro.LogoTextScaleListener.dispatchOpenWifiSettings(owner, dialogInterface, i);
        }
    }
}
