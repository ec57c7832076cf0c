/*
 * Posts the registration form as JSON to the mobile REST host. execute() comes from
 * AnonymousProviderBase: when no valid anonymous token is stored, it first gets one from the token
 * endpoint and stores it, and only then calls fetch(). getHeaderParams() sets Authorization from
 * that stored token.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.mobilerest.model.user.RegistrationResponse;
import com.opentable.dataservices.provider.AnonymousProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

/**
 * Registers a new diner: posts the registration form with the app's anonymous token.
 */
public class UserRegistrationProvider extends AnonymousProviderBase<RegistrationResponse> {
    public static final String REGISTER_URI = "/api/v1/user/register";

    private final RegistrationRequest registrationRequest;

    public UserRegistrationProvider(Response.Listener<RegistrationResponse> successListener, Response.ErrorListener errorListener,
                                    RegistrationRequest registrationRequest) {
        super(successListener, errorListener);
        this.registrationRequest = registrationRequest;
    }

    @Override
    public void fetch() {
        // No diner token is involved, because authRequired() keeps its false default; the only
        // Authorization header is the anonymous one.
        MobileRestRequest<RegistrationResponse> request = new MobileRestRequest<>(Request.Method.POST, getHost() + REGISTER_URI,
                getJsonPayload(registrationRequest), getSuccessListener(), getErrorListener(), getHeaderParams(),
                new TypeToken<RegistrationResponse>() {
                });
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    @Override
    protected Object getRequestTag() {
        // cancelAll("user-registration") cancels the form post, but not a token request still
        // running under the "auth" tag.
        return "user-registration";
    }
}
