// Stand-in for the Facebook Android SDK's AppLinkData (not served here): only the members the app calls.
// The real SDK asks Facebook's servers for a deferred app link of the install. Without the SDK there is
// never one, so the handler is told "no link" (null) on a background thread, as the SDK reports it.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId,
                                                CompletionHandler completionHandler) {
        if (context == null || completionHandler == null) {
            throw new IllegalArgumentException("context and completionHandler must not be null");
        }
        new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(null),
                "AppLinkData-deferred").start();
    }
}
