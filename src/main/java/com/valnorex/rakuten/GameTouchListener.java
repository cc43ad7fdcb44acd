package com.valnorex.rakuten;

import android.view.MotionEvent;
import android.view.View;

/**
 * This class holds no state. The result of newsTouch decides whether the touch is consumed.
 */
public final class GameTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return Activity_Game.newsTouch(view, event);
    }
}
