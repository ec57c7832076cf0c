/*
 * Runs paged availability searches: it POSTs the current SearchRequest's JSON to the availability
 * endpoint, with the page number appended to the path, and delivers a parsed SearchResult to the
 * listeners. The base URL is built once at construction, and setRequest swaps the request so one
 * provider can fetch further pages or new criteria. Each fetch reads the request that is current
 * at that moment.
 */
package com.opentable.dataservices.mobilerest.provider;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.SearchRequest;
import com.opentable.dataservices.mobilerest.model.SearchResult;
import com.opentable.dataservices.provider.AnonymousProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

/**
 * Provides availability search data
 */
public class SearchProvider extends AnonymousProviderBase {

    private static final String searchUri = "/api/v2/search/availability";
    private SearchRequest searchRequest;
    /**
     * Built once from getHost() in the constructor, so the host is fixed for the provider's
     * lifetime.
     */
    private final String baseUrl;


    public SearchProvider(Response.Listener successListener, Response.ErrorListener errorListener, SearchRequest request) {
        super(successListener, errorListener);
        this.searchRequest = request;
        this.baseUrl = String.format("%s%s", getHost(), searchUri);
    }

    /**
     * Replaces the request used by the next fetch; a request already queued keeps the payload it
     * was built with.
     */
    public void setRequest(SearchRequest request) {
        this.searchRequest = request;
    }

    @Override
    public void fetch() {
        // The page number becomes the last path segment; page 2 gives baseUrl + "/2".
        String searchUrl = baseUrl + "/" + searchRequest.getPageNumber();
        String payload = searchRequest.getJsonObject();
        MobileRestRequest<SearchResult> req = new MobileRestRequest<SearchResult>(Request.Method.POST, searchUrl, payload, getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<SearchResult>() {
        });

        req.setTag(getRequestTag());
        Log.d("DataService", "Search request payload:\n" + payload.toString());
        volleyRequestQueue.add(req);
    }

    /**
     * Auth failures go straight to the error listener, with no retry.
     */
    @Override
    protected void handleAuthError(VolleyError error) {
        // Just forward the error
        getErrorListener().onErrorResponse(error);
    }

    /**
     * All search requests share the "search" tag, so they can be cancelled as a group.
     */
    @Override
    protected Object getRequestTag() {
        return "search";
    }

}
