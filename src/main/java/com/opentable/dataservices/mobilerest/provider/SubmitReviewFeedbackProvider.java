/*
 * Posts one vote as JSON to the mobile REST host. authRequired() comes from
 * AuthenticatedProviderBase, so execute() refuses to send without a stored diner token; when there
 * is one, the base headers add it as Bearer.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.ReviewFeedback;
import com.opentable.dataservices.provider.AuthenticatedProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

/**
 * Sends the signed-in diner's vote on a review (helpful or not); the server keeps one vote per
 * diner and review.
 */
public class SubmitReviewFeedbackProvider extends AuthenticatedProviderBase<Object> {

    private static final String FEEDBACK_URL_FORMAT = "%s/api/v1/review/feedback";

    private final ReviewFeedback feedback;

    public SubmitReviewFeedbackProvider(Response.Listener<Object> successListener, Response.ErrorListener errorListener,
                                        ReviewFeedback.Feedback feedback, String reviewId) {
        super(null, successListener, errorListener);
        // The review id and vote are wrapped once here, so each fetch() sends the same
        // ReviewFeedback.
        this.feedback = new ReviewFeedback(reviewId, feedback);
    }

    @Override
    public void fetch() {
        // Only %s is formatted, so the URL is simply host + /api/v1/review/feedback.
        MobileRestRequest<Object> req = new MobileRestRequest<>(Request.Method.POST,
                String.format(FEEDBACK_URL_FORMAT, getHost()), getJsonPayload(feedback),
                getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<Object>() {
                });
        req.setTag(getRequestTag());
        volleyRequestQueue.add(req);
    }

    @Override
    protected Object getRequestTag() {
        // Every feedback request shares this tag, so cancelAll("review_feedback") stops them all.
        return "review_feedback";
    }
}
