// Stand-in for the OneSignal Android SDK 5's notifications manager (not served here): only the
// permission request. There is no push service here, so no system prompt is shown: the request
// answers, on the main thread, whether the app already holds the notification permission.
package com.onesignal.notifications;

import android.os.Handler;
import android.os.Looper;

import com.onesignal.Continue;
import com.onesignal.ContinueResult;

public class INotificationsManager {

    private boolean permission = false;

    public boolean getPermission() {
        return permission;
    }

    /**
     * The real SDK takes a Kotlin Continuation (built by Continue.with); kotlin-stdlib is not on
     * this class path, so the stand-in takes Continue.Callback.
     */
    public void requestPermission(boolean fallbackToSettings, Continue.Callback<Boolean> continuation) {
        new Handler(Looper.getMainLooper()).post(
                () -> continuation.resumeWith(new ContinueResult<>(true, permission, null)));
    }
}
