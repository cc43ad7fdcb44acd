// Stand-in for play-services-auth's GoogleSignInApi (not served here): reads a sign-in result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /** The one implementation, used by Auth.GoogleSignInApi. */
    final class Reader implements GoogleSignInApi {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignInResult.fromIntent(data);
        }
    }
}
