package com.valnorex.rakuten.global;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Mode 0 shows text as a toast on context. Any other mode passes context and text to
 * FacebookSdk.d.
 */
public final class ContextActionRunnable implements Runnable{

    private final int mode;
    private final Context context;
    private final String text;

    public ContextActionRunnable(Context context, String text, int mode){
        this.mode = mode;
        this.context = context;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Globals.showToastTextOnUi(context, text);
                break;
            }
            default: {
                FacebookSdk.d(context, text);
                break;
            }
        }
    }

}
