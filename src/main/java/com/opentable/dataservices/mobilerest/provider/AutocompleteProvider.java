/*
 * Sends one autocomplete query to the search service as a JSON POST and hands the parsed
 * AutocompleteResult to the listeners given at construction. fetch builds the URL from the base
 * class's host, takes the JSON payload from the AutocompleteRequest, tags the request, and adds it
 * to the shared Volley queue, which delivers the result asynchronously. Authentication errors are
 * forwarded to the error listener.
 */
package com.opentable.dataservices.mobilerest.provider;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.AutocompleteRequest;
import com.opentable.dataservices.mobilerest.model.AutocompleteResult;
import com.opentable.dataservices.provider.AnonymousProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

/**
 * Provides autocomplete results
 */
public class AutocompleteProvider extends AnonymousProviderBase {

    private static final String requestUri = "/api/v2/search/autocomplete";
    private AutocompleteRequest request;

    public AutocompleteProvider(Response.Listener successListener, Response.ErrorListener errorListener, AutocompleteRequest request) {
        super(successListener, errorListener);
        this.request = request;
    }

    @Override
    public void fetch() {
        // Joins host and path with no separator, so a host ending in a slash would produce a
        // double slash.
        String url = String.format("%s%s", getHost(), requestUri);
        String payload = this.request.getJsonObject();
        MobileRestRequest<AutocompleteResult> req = new MobileRestRequest<AutocompleteResult>(Request.Method.POST, url, payload, getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<AutocompleteResult>() {
        });
        // Passes null as the naming policy, unlike SearchProvider, which leaves this call out.
        req.useGsonNamingPolicy(null);
        // The tag lets all autocomplete requests be cancelled together through the queue.
        req.setTag(getRequestTag());

        Log.d("DataService", "Autocomplete request payload:\n" + payload);

        volleyRequestQueue.add(req);
    }

    /**
     * Sends auth failures to the same error listener as other errors, with no retry or re-login.
     */
    @Override
    protected void handleAuthError(VolleyError error) {
        // Just forward the error
        getErrorListener().onErrorResponse(error);
    }

    @Override
    protected Object getRequestTag() {
        return "autocomplete";
    }
}
