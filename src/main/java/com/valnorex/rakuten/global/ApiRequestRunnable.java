/*
 * Runs one deferred action chosen by mode: mode 0 casts the target to Activity_Game and calls
 * setUserCPtoView(), and any other mode casts it to ApiRequester.moveActivityCallback and calls
 * moveActivity().
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Game;

public final class ApiRequestRunnable implements Runnable{

    private final int mode;
    private final Object target;

    public ApiRequestRunnable(Object target, int mode){
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ((Activity_Game) target).setUserCPtoView();
                break;
            }
            default: {
                ((ApiRequester.moveActivityCallback) target).moveActivity();
                break;
            }
        }
    }

}
