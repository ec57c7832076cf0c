/*
 * Posts an email and password to /user/; the parsed User goes to the success listener and failures
 * go to the exception listener.
 */
package com.opentable.data.adapter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.opentable.models.User;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGet;
import com.opentable.utils.http.HTTPPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP POST data for /user: the email and password go in the form, not the address
 *
 */
public class V3Login extends HTTPPost<User> {

    private Url url;
    private HTTPGet.OnSuccessListener<User> successListener;
    private HTTPGet.OnExceptionListener exceptionListener;
    private NameValuePair[] formParameters;

    /**
     * Private, so callers always come through the listener constructor, which supplies the User
     * type token.
     */
    private V3Login(final Activity activity, final TypeToken<?> token) {
        super(activity, token);
        url = new Url("/user/");
    }

    /**
     * The form is built once here from the given strings, so login() can be repeated with the same
     * credentials, but other credentials need a new instance; the password goes under the key
     * "pwd".
     */
    public V3Login(final HTTPGet.OnSuccessListener<User> successListener, final HTTPGet.OnExceptionListener exceptionListener, final
                   String email, final String password) {

        this(new Activity(), new TypeToken<User>() {
        });
        this.successListener = successListener;
        this.exceptionListener = exceptionListener;

        formParameters = new NameValuePair[] {
                new BasicNameValuePair("email", email),
                new BasicNameValuePair("pwd", password)
        };
    }

    public void login() {
        execute(url, formParameters, successListener, exceptionListener);
    }
}
