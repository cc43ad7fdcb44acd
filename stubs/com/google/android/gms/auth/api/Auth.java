// Stand-in for play-services-auth's com.google.android.gms.auth.api.Auth (not served here): the
// entry point Activity_Main and Activity_Web use to read the Google sign-in result.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi.Reader();

    private Auth() {
    }
}
