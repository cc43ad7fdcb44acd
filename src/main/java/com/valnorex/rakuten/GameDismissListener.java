package com.valnorex.rakuten;

import android.content.DialogInterface;

public final class GameDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Activity_Game game;

    /**
     * Only mode 0 goes to the charge dialog handler. Every other value goes to resetAlertType.
     */
    public GameDismissListener(Activity_Game game, int mode) {
        this.mode = mode;
        this.game = game;
    }


    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0 -> game.onChargeDialogDismissAction(dialog);
            default -> game.resetAlertType(dialog);
        }
    }

}
