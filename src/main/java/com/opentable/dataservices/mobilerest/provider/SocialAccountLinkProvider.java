/*
 * Posts the social account as JSON to the mobile REST host. Because authRequired() is true,
 * execute() passes an AuthFailureError to the error listener instead of sending when no diner
 * token is stored; otherwise the base headers carry the token as Bearer.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.user.SocialAccount;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

/**
 * Links a social account to the signed-in diner's account.
 */
public class SocialAccountLinkProvider extends ProviderBase<Object> {
    public static final String LINK_URI = "/api/v1/user/social";

    private final SocialAccount socialAccount;

    public SocialAccountLinkProvider(Response.Listener<Object> successListener, Response.ErrorListener errorListener, SocialAccount socialAccount) {
        super(successListener, errorListener);
        this.socialAccount = socialAccount;
    }

    @Override
    public boolean authRequired() {
        return true;
    }

    @Override
    public void fetch() {
        // The answer is read as a plain Object, so no model is filled. The body is serialized when
        // fetch() runs, not at construction.
        MobileRestRequest<Object> request = new MobileRestRequest<>(Request.Method.POST, getHost() + LINK_URI,
                getJsonPayload(socialAccount), getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<Object>() {
        });
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    @Override
    protected Object getRequestTag() {
        return "social-account-link";
    }
}
