/*
 * Posts the AuthRequest as JSON to the mobile REST token endpoint and passes the parsed Auth to
 * the success listener. authRequired() keeps its false default, so the request carries only the
 * Accept header.
 */
package com.opentable.dataservices.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.util.MobileRestRequest;

/**
 * Asks the OAuth token endpoint for a token: the anonymous one (implicit grant) or a diner's
 * (password grant, with the user name and password set).
 */
public class AuthProvider extends ProviderBase<Auth> {
    public static final String TOKEN_URI = "/api/v1/oauth/token";

    private final AuthRequest authRequest;

    public AuthProvider(Response.Listener<Auth> successListener, Response.ErrorListener errorListener, AuthRequest authRequest) {
        super(successListener, errorListener);
        this.authRequest = authRequest;
    }

    public void setUserName(String userName) {
        // Changes the held AuthRequest. It is serialized in fetch(), so the user name and password
        // must be set before then.
        authRequest.setUserName(userName);
    }

    public void setPassword(String password) {
        authRequest.setPassword(password);
    }

    @Override
    public void fetch() {
        MobileRestRequest<Auth> request = new MobileRestRequest<>(Request.Method.POST, getHost() + TOKEN_URI,
                getJsonPayload(authRequest), getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<Auth>() {
        });
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    @Override
    protected Object getRequestTag() {
        // Every token request shares this tag, including those AnonymousProviderBase starts, so
        // cancelAll("auth") stops them together.
        return "auth";
    }
}
