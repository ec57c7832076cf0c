/*
 * Posts to /user/social to disconnect a social account type from the user with the given email.
 * The reply is parsed as a BaseResult and sent to the success listener, and errors go to the
 * exception listener.
 */
package com.opentable.data.adapter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.opentable.SocialType;
import com.opentable.models.BaseResult;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGet;
import com.opentable.utils.http.HTTPPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class V3SocialDisconnect extends HTTPPost<BaseResult> {
    private Url url;
    private HTTPGet.OnSuccessListener<?> listener;
    private HTTPGet.OnExceptionListener exceptionListener;
    private NameValuePair[] formParameters;

    private V3SocialDisconnect(final Activity activity, @SuppressWarnings("rawtypes") final TypeToken token) {
        super(activity, token);
        url = new Url("/user/social");
    }

    public V3SocialDisconnect(HTTPGet.OnSuccessListener<?> listener, HTTPGet.OnExceptionListener exceptionListener, String email, SocialType socialType) {
        this(new Activity(), new TypeToken<BaseResult>() {
        });

        this.listener = listener;
        this.exceptionListener = exceptionListener;
        // socialtypeid is the enum's ordinal, so reordering or inserting SocialType constants
        // changes the id sent; the first constant sends "0".
        formParameters = new NameValuePair[] {
                new BasicNameValuePair("socialtypeid", String.valueOf(socialType.ordinal())),
                new BasicNameValuePair("email" , email)};

    }

    /**
     * Each call posts the form fixed at construction.
     */
    public void disconnectFromSocialType() {
        execute(url, formParameters, listener, exceptionListener);
    }
}
