// Stand-in for play-services-auth's GoogleSignInResult (not served here). Built from the sign-in
// screen's result intent: string extras "id" (required for success), "email", "displayName",
// "idToken". No intent means the user cancelled (12501); an intent without "id" is a failure (12500).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_FAILED = 12500;

    private final Status status;
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    static GoogleSignInResult fromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String id = data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra("email"),
                data.getStringExtra("displayName"),
                data.getStringExtra("idToken"));
        return new GoogleSignInResult(account, new Status(0));
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
