/*
 * Stand-in for the Facebook Android SDK (not in this offline build; Facebook's login service cannot be reached from here): the "log in with Facebook" button. A click runs the listener the app set, then opens the
 * login (see LoginManager) for the fragment's result; the result reaches the registered callback
 * through the CallbackManager.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.StandInLogin;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private Fragment fragment;
    private OnClickListener externalListener;
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this::logIn);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        StandInLogin.registerCallback(callbackManager, callback);
    }

    private void logIn(View v) {
        if (externalListener != null) {
            externalListener.onClick(v);
        }
        if (fragment != null) {
            fragment.startActivityForResult(StandInLogin.intent(fragment.requireActivity()), StandInLogin.REQUEST_CODE);
        }
    }
}
