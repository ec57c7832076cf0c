package com.opentable.data.adapter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.opentable.models.User;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGet;

/**
 * HTTP GET data for /user
 *
 */
public class V3Login extends HTTPGet<User> {

    private Url url;
    private HTTPGet.OnSuccessListener<User> successListener;
    private HTTPGet.OnExceptionListener exceptionListener;

    private V3Login(final Activity activity, final TypeToken<?> token) {
        super(activity, token);
        url = new Url("/user/");
    }

    public V3Login(final HTTPGet.OnSuccessListener<User> successListener, final HTTPGet.OnExceptionListener exceptionListener, final
                   String email, final String password) {

        this(new Activity(), new TypeToken<User>() {
        });
        this.successListener = successListener;
        this.exceptionListener = exceptionListener;

        url.q("email", email);
        url.q("pwd", password);
    }

    public void login() {
        execute(url, successListener, exceptionListener);
    }
}
