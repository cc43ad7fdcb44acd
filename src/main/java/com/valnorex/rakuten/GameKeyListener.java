package com.valnorex.rakuten;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This class holds no state. If isBackKey returns true, the key counts as consumed and the dialog
 * never handles it.
 */
public final class GameKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return Activity_Game.isBackKey(dialog, keyCode, event);
    }
}
