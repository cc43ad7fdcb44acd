package com.valnorex.rakuten;

import java.util.function.Consumer;

public final class SplashResultConsumer implements Consumer {
    public final Activity_Splash splash;

    public SplashResultConsumer(Activity_Splash splash) {
        this.splash = splash;
    }


    /**
     * This is a raw Consumer, so an argument that is not a ContinueResult throws ClassCastException here.
     */
    @Override
    public final void accept(Object o) {
        splash.handlePermissionResult((com.onesignal.ContinueResult<Boolean>) o);
    }
}
