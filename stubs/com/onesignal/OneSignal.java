// Stand-in for the OneSignal Android SDK 5's OneSignal entry point (not served here): only
// getNotifications(), which the splash screen's one-time notification permission request calls.
package com.onesignal;

import com.onesignal.notifications.INotificationsManager;

public final class OneSignal {

    private static final INotificationsManager notifications = new INotificationsManager();

    private OneSignal() {
    }

    public static INotificationsManager getNotifications() {
        return notifications;
    }
}
