package com.opentable.dataservices.provider;

import android.app.Activity;

import com.android.volley.Response;

/**
 * Base of the providers that act for the signed-in diner, started from one of the diner's screens.
 */
public abstract class AuthenticatedProviderBase<T> extends ProviderBase<T> {

    public AuthenticatedProviderBase(Activity activity, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    public boolean authRequired() {
        return true;
    }
}
