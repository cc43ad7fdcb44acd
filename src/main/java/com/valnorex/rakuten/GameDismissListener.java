package com.valnorex.rakuten;

import android.content.DialogInterface;

public final class GameDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Activity_Game game;

    /**
     * Only mode 0 goes to the charge dialog handler. Every other value goes to onAlertDismiss.
     */
    public GameDismissListener(Activity_Game game, int mode) {
        this.mode = mode;
        this.game = game;
    }


    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0 -> Activity_Game.onChargeDialogDismiss(game, dialog);
            default -> Activity_Game.onAlertDismiss(game, dialog);
        }
    }

}
