// Stand-in for the OneSignal Android SDK 5's ContinueResult (not served here): the outcome of a
// suspend call (success flag, value, error) handed to a Continue.with consumer.
package com.onesignal;

public final class ContinueResult<R> {

    private final boolean isSuccess;
    private final R data;
    private final Throwable throwable;

    public ContinueResult(boolean isSuccess, R data, Throwable throwable) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public R getData() {
        return data;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
