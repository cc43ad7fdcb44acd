// Stand-in for Firebase Analytics (not served here): getInstance(Context) and logEvent, which
// Activity_Base.addTracker calls. Events are kept in memory (and written to the log), not sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<String> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String entry = name + " " + (params != null ? params.toString() : "{}");
        synchronized (loggedEvents) {
            loggedEvents.add(entry);
        }
        Log.d("FirebaseAnalytics", entry);
    }

    /** The events logged so far (name and parameters), oldest first. */
    public List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
