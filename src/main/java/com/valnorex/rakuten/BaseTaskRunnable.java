package com.valnorex.rakuten;

import android.widget.ImageView;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.global.Globals;

// Runs one of several callbacks, picked by mode.
public final class BaseTaskRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Argument order is first, mode, third, second. Callers must put each object in the slot that
     * the chosen mode casts it from.
     */
    public BaseTaskRunnable(Object first, int mode, Object third, Object second) {
        this.mode = mode;
        this.first = first;
        this.third = third;
        this.second = second;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 1 -> {
                Activity_Base.AnonymousClass3.handleMarketStatus((Activity_Base.AnonymousClass3) first, (ResponseBase) second, (Activity_Base.MarketStatusInterface) third);
                return;
            }
            case 0 -> {
                Activity_Base.AnonymousClass2.applyResponse((Globals) first, (Activity_Base) third, (ResponseBase) second);
                return;
            }
            default -> {
                // Every mode other than 0 or 1 ends up here. For these modes first must be an
                // ImageView, third a String and second an Integer.
                Activity_Base.loadImageWithDefault((ImageView) first, (String) third, (Integer) second);
                return;
            }
        }
    }

    /**
     * This constructor always sets mode 1, so it always runs handleMarketStatus.
     */
    public BaseTaskRunnable(Activity_Base.AnonymousClass3 owner, ResponseBase response, Activity_Base.MarketStatusInterface listener) {
        mode = 1;
        first = owner;
        second = response;
        third = listener;
    }
}
