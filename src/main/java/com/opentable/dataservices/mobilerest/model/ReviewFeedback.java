package com.opentable.dataservices.mobilerest.model;

/**
 * A diner's vote on another diner's review: helpful (positive) or not (negative).
 */
public class ReviewFeedback {

    public enum Feedback {
        POSITIVE,
        NEGATIVE
    }

    private final String reviewId;
    private final Feedback feedback;

    public ReviewFeedback(String reviewId, Feedback feedback) {
        this.reviewId = reviewId;
        this.feedback = feedback;
    }

    public String getReviewId() {
        return reviewId;
    }

    public Feedback getFeedback() {
        return feedback;
    }
}
