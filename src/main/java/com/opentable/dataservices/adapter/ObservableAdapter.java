/*
 * Wraps one provider request per adapter. fetchResponse runs the provider, whose success and error
 * callbacks land in listener and errorListener; these store the answer and tell every registered
 * DataSetObserver through notifyChanged. Subclasses must assign provider in setProvider, usually
 * from their constructor, before fetchResponse is called, or it throws NullPointerException.
 */
package com.opentable.dataservices.adapter;

import android.database.DataSetObserver;
import android.database.Observable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.dataservices.oauth.OAuthTokenHelper;
import com.opentable.dataservices.provider.ProviderBase;

/**
 * Runs one provider and keeps its last answer: the result, or the error. Registered observers are
 * told each time an answer comes in. A first 401 drops the stored token and sends the request again.
 */
public abstract class ObservableAdapter<T> extends Observable<DataSetObserver> {
    private T result;
    private VolleyError error;
    private boolean suppressNetworkErrorLogging;
    private final OAuthTokenHelper oAuthTokenHelper = new OAuthTokenHelper();

    protected ProviderBase provider;

    protected Response.Listener<T> listener = new Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            // Success and failure each clear the other field, so after an answer at most one of
            // result and error is set; both are null before the first answer.
            result = response;
            error = null;
            notifyChanged();
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // An OAuth error only resends the request: observers are not told, and result and
            // error keep their previous values until the resent request answers.
            if (oAuthTokenHelper.isOAuthError(volleyError)) {
                provider.execute();
                return;
            }
            if (!suppressNetworkErrorLogging && volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) {
                Log.d("DataService", volleyError.getMessage());
            }
            error = volleyError;
            result = null;
            notifyChanged();
        }
    };

    protected abstract void setProvider();

    public void fetchResponse() {
        provider.execute();
    }

    public void cancelAllRequests() {
        if (provider != null) {
            provider.cancelAllRequests();
        }
    }

    public T getResult() {
        return result;
    }

    public VolleyError getError() {
        return error;
    }

    public void setSuppressNetworkErrorLogging(boolean suppress) {
        suppressNetworkErrorLogging = suppress;
    }

    private void notifyChanged() {
        // Walking the list backwards lets an observer unregister itself inside onChanged without
        // making the loop skip the next one.
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }
}
