/*
 * Uses the review's id to choose between creating and replacing, sends the review as JSON with the
 * diner's Bearer token, and passes the stored Review from the answer to the success listener.
 * authRequired() is true, so execute() calls the error listener with an AuthFailureError when
 * nobody is signed in.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

import java.util.Locale;

/**
 * Sends the signed-in diner's review of a past reservation: a new one is posted, one the server
 * already holds (it has an id) is replaced. The answer is the review as stored.
 */
public class SubmitReviewProvider extends ProviderBase<Review> {
    private static final String SUBMIT_URL = "%s/api/v1/reviews";
    private static final String UPDATE_URL = "%s/api/v1/reviews/%s";
    private static final String TAG = "submit-review";

    private final Review review;

    public SubmitReviewProvider(Response.Listener<Review> successListener, Response.ErrorListener errorListener, Review review) {
        super(successListener, errorListener);
        this.review = review;
    }

    @Override
    public void fetch() {
        // Only a null id means a new review. Example: id "r7" gives PUT host/api/v1/reviews/r7,
        // and no id gives POST host/api/v1/reviews.
        boolean update = review.getId() != null;
        String url = update
                ? String.format(Locale.US, UPDATE_URL, getHost(), review.getId())
                : String.format(Locale.US, SUBMIT_URL, getHost());
        // The method follows the same flag as the URL, so a PUT never goes to the collection path
        // and a POST never goes to a review's own path.
        MobileRestRequest<Review> request = new MobileRestRequest<>(
                update ? Request.Method.PUT : Request.Method.POST,
                url,
                getJsonPayload(review),
                getSuccessListener(),
                getErrorListener(),
                getHeaderParams(),
                new TypeToken<Review>() {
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
        return TAG;
    }
}
