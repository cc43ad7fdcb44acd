// Stand-in for Twitter Kit's SessionManager (not served here): holds the active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
