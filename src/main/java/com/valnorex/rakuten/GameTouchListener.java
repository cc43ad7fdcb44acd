package com.valnorex.rakuten;

import android.view.MotionEvent;
import android.view.View;

/**
 * This class holds no state. Like the news scroll's own listener, it never consumes the touch.
 */
public final class GameTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
