// Stand-in for the Facebook Android SDK's LoginButton (not served here). A click opens the Facebook
// login screen for request code 64206; its result reaches the registered callback through the
// CallbackManager. Result extras: "access_token" and "user_id" with RESULT_OK = success,
// RESULT_CANCELED = cancel, anything else = error ("error" extra as the message).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class LoginButton extends Button {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.FacebookActivity";

    private String[] permissions = new String[0];

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                String message = data == null ? null : data.getStringExtra("error");
                callback.onError(new FacebookException(message == null ? "Facebook login failed" : message));
            }
            return true;
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("permissions", Arrays.asList(permissions).toString());
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
        return handled;
    }
}
