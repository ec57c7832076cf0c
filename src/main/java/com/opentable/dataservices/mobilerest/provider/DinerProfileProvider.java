/*
 * Fetches the signed-in diner's profile for a given email with an authenticated GET and delivers
 * the parsed DinerProfile to the listeners. The email is URL-encoded into the query string of the
 * profile endpoint on the base class's host. Every request is tagged with TAG_DINER_PROFILE, which
 * lets the static cancelAll drop all outstanding profile requests, including those from other
 * instances.
 */
package com.opentable.dataservices.mobilerest.provider;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.provider.AuthenticatedProviderBase;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Provides data retrieval for the diner profile
 *
 */
public class DinerProfileProvider extends AuthenticatedProviderBase {

    /**
     * The first %s is the host and the second is the already URL-encoded email.
     */
    private static final String dinerProfileUrlFormat = "%s/api/v1/user/profile?email=%s";

    public static final String TAG_DINER_PROFILE = "diner_profile";

    private String email;

    /**
     * The Activity is passed to AuthenticatedProviderBase along with the listeners; the email is
     * kept for building the URL at fetch time.
     */
    public DinerProfileProvider(Activity ctx, Response.Listener successListener, Response.ErrorListener errorListener, String email) {
        super(ctx, successListener, errorListener);
        this.email = email;
    }

    @Override
    public void fetch() {
        String url = getUrl();
        // A GET with a null body; the email travels only in the URL.
        MobileRestRequest<DinerProfile> req = new MobileRestRequest<DinerProfile>(Request.Method.GET,
                url, null, getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<DinerProfile>() {
        });
        req.setTag(getRequestTag());
        volleyRequestQueue.add(req);
    }


    private String getUrl() {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(dinerProfileUrlFormat, getHost(), encoded);
    }

    @Override
    protected void handleAuthError(VolleyError error) {
        // Just forward the error
        getErrorListener().onErrorResponse(error);
    }


    @Override
    protected Object getRequestTag() {
        return TAG_DINER_PROFILE;
    }

    /**
     * Cancels any outstanding requests for diner profile
     */
    public static void cancelAll() {
        // Works across instances because fetch always tags requests with the same constant.
        ProviderBase.cancelAll(TAG_DINER_PROFILE);
    }
}
