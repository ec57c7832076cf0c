/*
 * Sends the profile changes with PUT to the mobile REST host. authRequired() is true, so execute()
 * sends nothing and reports an AuthFailureError when no diner token is stored; otherwise the token
 * goes as Bearer.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

/** Sends the fields of the request that are set to the signed-in diner's profile. */
public class UserUpdateProvider extends ProviderBase<Object> {
    public static final String UPDATE_URI = "/api/v1/user/profile";

    private final RegistrationRequest updateRequest;

    public UserUpdateProvider(Response.Listener<Object> successListener, Response.ErrorListener errorListener,
                              RegistrationRequest updateRequest) {
        super(successListener, errorListener);
        this.updateRequest = updateRequest;
    }

    @Override
    public void fetch() {
        // Gson leaves null fields out by default, so only the request's non-null fields reach the
        // server, though primitive fields are always sent. The answer is not mapped to a model.
        MobileRestRequest<Object> request = new MobileRestRequest<>(Request.Method.PUT, getHost() + UPDATE_URI,
                getJsonPayload(updateRequest), getSuccessListener(), getErrorListener(), getHeaderParams(),
                new TypeToken<Object>() {
                });
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    @Override
    public boolean authRequired() {
        return true;
    }

    @Override
    protected Object getRequestTag() {
        return "user-update";
    }
}
