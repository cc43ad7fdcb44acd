/*
 * Connects a Facebook LoginButton to the app's request callback and offers logout.
 * jointResultCallback must run before the button is clicked. The CallbackManager it returns has to
 * receive the activity result for REQUEST_CODE, which then reaches LoginResultCallback.
 */
package com.valnorex.rakuten.OAuth;

import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.global.SNSLoginType;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

/**
 * Facebookログイン。LoginButton のクリックで始まり、結果は onActivityResult (REQUEST_CODE) から
 * jointResultCallback が返した CallbackManager に渡される。
 */
public class FacebookLogin {

    public static final int REQUEST_CODE = 64206;

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * loginButton の結果を callback につなぐ
     *
     * @return onActivityResult で結果を渡す CallbackManager
     */
    public static CallbackManager jointResultCallback(Activity_Web.RequestCallback callback, LoginButton loginButton) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        // Permissions are set on the button before the callback is registered; both must happen
        // before the user's click.
        loginButton.setPermissions("public_profile", "email");
        loginButton.registerCallback(callbackManager, new LoginResultCallback(callback));
        return callbackManager;
    }

    /**
     * アクセストークンとFacebookのユーザーIDを渡す。メールと名前はサーバーがトークンから取得する。
     */
    static final class LoginResultCallback implements FacebookCallback<LoginResult> {

        private final Activity_Web.RequestCallback callback;

        LoginResultCallback(Activity_Web.RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken token = loginResult.getAccessToken();
            // Email and name are passed empty; the token and the Facebook user ID go in the third
            // and fourth positions, and the login type is fixed to Facebook.
            callback.success("", "", token.getToken(), token.getUserId(), SNSLoginType.FACE_BOOK, "");
        }

        @Override
        public void onCancel() {
            // Cancellation is reported as a failure, so callers can tell it from an error only by
            // the message.
            callback.failure("Facebook login cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            callback.failure("Facebook login failed: " + error.getMessage());
        }
    }
}
