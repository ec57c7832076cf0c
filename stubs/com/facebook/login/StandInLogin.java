/* Stand-in for the Facebook Android SDK (not in this offline build; Facebook's login service cannot be reached from here): the stand-in's login plumbing shared by LoginManager and LoginButton. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public final class StandInLogin {
    public static final int REQUEST_CODE = LoginManager.LOGIN_REQUEST_CODE;

    public static void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    public static Intent intent(Activity activity) {
        return LoginManager.getInstance().loginIntent(activity);
    }
}
