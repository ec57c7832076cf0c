/*
 * Replaces the base execute(). When a valid anonymous token is stored, it goes straight to
 * fetch(); otherwise an AuthProvider asks for one with the anonymous grant, and the answer is
 * stored before the subclass's fetch() runs. A failed token request goes to handleAuthError(),
 * which by default passes it to the error listener.
 */
package com.opentable.dataservices.provider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.oauth.OAuthTokenHelper;
import com.opentable.dataservices.util.Constants;

import java.util.Map;

/**
 * Base of the providers that need no diner: they send the app's anonymous OAuth token, fetched
 * from the token endpoint when none is stored or the stored one has expired.
 */
public abstract class AnonymousProviderBase<T> extends ProviderBase<T> {

    public AnonymousProviderBase(Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    public void execute() {
        if (OAuthTokenHelper.hasValidToken()) {
            fetch();
            return;
        }
        AuthRequest request = new AuthRequest(Constants.OAUTH_ANON_GRANT_TYPE, Constants.OAUTH_ANON_CLIENT, Constants.OAUTH_ANON_SECRET);
        // fetch() is called on the AuthProvider directly, and its own request carries only the
        // Accept header.
        new AuthProvider(new Response.Listener<Auth>() {
            @Override
            public void onResponse(Auth auth) {
                // The token must be stored first, because fetch() builds its headers from
                // OAuthTokenHelper.getAuth().
                OAuthTokenHelper.setAuth(auth);
                fetch();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleAuthError(error);
            }
        }, request).fetch();
    }

    @Override
    protected Map<String, String> getHeaderParams() {
        Map<String, String> headers = super.getHeaderParams();
        Auth auth = OAuthTokenHelper.getAuth();
        // Example: token type Bearer and access token xyz give the header value "Bearer xyz".
        headers.put("Authorization", auth.getTokenType() + " " + auth.getAccessToken());
        return headers;
    }
}
