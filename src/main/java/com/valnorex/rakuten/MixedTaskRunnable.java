package com.valnorex.rakuten;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

// Runs one of several callbacks, picked by mode.
public final class MixedTaskRunnable implements Runnable {
    public final int mode;

    public final Object text;

    public final Object target;


    /**
     * This stores source in text even when it is not a String. Mode 3 reads it back as an
     * Activity_Game.
     */
    public MixedTaskRunnable(Object source, KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.text = source;
        this.target = target;
    }

    /**
     * The two constructors differ only in parameter order and types. Both fill the same fields.
     */
    public MixedTaskRunnable(Object callback, String message, int type) {
        mode = type;
        target = callback;
        text = message;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> Activity_Game.AnonymousClass1.applyNewsText((Activity_Game.AnonymousClass1) target, (String) text);
            case 2 -> Activity_Base.loadPrizeImage((ImageView) target, (String) text);
            case 3 -> Activity_Game.resizeVideoLayout((Activity_Game) text, (ViewGroup) target);
            default -> Activity_Main.callSetShowCategoryLambda((Activity_Main) target, (String) text);
            // Case 0 is listed after default but still matches 0, because case order has no effect
            // on matching.
            case 0 -> Activity_Base.AnonymousClass2.restartLogin((String) text, (Activity_Base) target);
        }
    }

}
