// Stand-in for Google Play services' com.google.android.gms.common.api.Status (play-services is not
// served here): the outcome code of a sign-in, 0 for success.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
