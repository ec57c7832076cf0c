/*
 * Builds a GET for one page of a restaurant's reviews from the held ReviewsRequest and queues it
 * on the shared Volley queue, with the answer parsed into ReviewsResult. Because authRequired()
 * keeps its false default, execute() never turns away a guest, and getHeaderParams() adds the
 * diner's token only when one is stored.
 */
package com.opentable.dataservices.mobilerest.provider;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.ReviewsRequest;
import com.opentable.dataservices.mobilerest.model.ReviewsResult;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

import java.util.Map;

/**
 * Loads one page of a restaurant's reviews in the request's sort order. A signed-in diner's token
 * goes along, so that the diner's own votes come back with the reviews.
 */
public class ReviewsProvider extends ProviderBase<ReviewsResult> {

    /**
     * The restaurant id goes in with %d, so it must be an integral number; getHost() gives the
     * host without a trailing slash.
     */
    private static final String REVIEWS_URL_FORMAT = "%s/api/v1/restaurant/%d/reviews";

    private ReviewsRequest request;

    public ReviewsProvider(Response.Listener<ReviewsResult> successListener, Response.ErrorListener errorListener,
                           ReviewsRequest request) {
        super(successListener, errorListener);
        this.request = request;
    }

    public ReviewsRequest getRequest() {
        return request;
    }

    /** The next execute asks for this request's page. */
    public void setRequest(ReviewsRequest request) {
        // fetch() reads this field when it builds the URL, so a request that is already queued
        // keeps its old page.
        this.request = request;
    }

    @Override
    public void fetch() {
        // Example: host H, restaurant 42, page 2 and size 20 give
        // H/api/v1/restaurant/42/reviews?page=2&size=20&sortBy= followed by the sort's query
        // value; Locale.US keeps the digits ASCII.
        String url = Uri.parse(String.format(java.util.Locale.US, REVIEWS_URL_FORMAT, getHost(), request.getRestaurantId()))
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(request.getPageNumber()))
                .appendQueryParameter("size", String.valueOf(request.getSize()))
                .appendQueryParameter("sortBy", request.getSortBy().getQueryValue())
                .build().toString();
        MobileRestRequest<ReviewsResult> req = new MobileRestRequest<>(Request.Method.GET, url, null,
                getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<ReviewsResult>() {
                });
        req.setTag(getRequestTag());
        volleyRequestQueue.add(req);
    }

    @Override
    protected Map<String, String> getHeaderParams() {
        Map<String, String> headers = super.getHeaderParams();
        String token = getUserToken();
        // An empty token counts as none, so a guest's request goes out with only the base Accept
        // header.
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    @Override
    protected Object getRequestTag() {
        // cancelAll("reviews") on the shared queue drops every request with this tag, from any
        // ReviewsProvider.
        return "reviews";
    }
}
