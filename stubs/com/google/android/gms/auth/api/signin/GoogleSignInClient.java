// Stand-in for play-services-auth's GoogleSignInClient (not served here). getSignInIntent names the
// sign-in screen; whoever answers it returns the account as string extras (see GoogleSignInResult).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("requestEmail", options.requestEmail);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("packageName", context.getPackageName());
        return intent;
    }

    /** This stand-in keeps no account on the device, so there is nothing to clear. */
    public void signOut() {
    }
}
