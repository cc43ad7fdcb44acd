// Stand-in for the OneSignal Android SDK 5's Continue helper (not served here): with(Consumer)
// wraps a Java consumer so it can receive the result of a suspend call such as requestPermission.
package com.onesignal;

import java.util.function.Consumer;

public final class Continue {

    private Continue() {
    }

    /** What a suspend call of the stand-in resumes with its result. */
    public interface Callback<R> {
        void resumeWith(ContinueResult<R> result);
    }

    public static <R> Callback<R> with(Consumer<ContinueResult<R>> onFinished) {
        return onFinished::accept;
    }
}
