package com.valnorex.rakuten;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This class holds no state. The back key counts as consumed, so the dialog never handles it.
 */
public final class GameKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
