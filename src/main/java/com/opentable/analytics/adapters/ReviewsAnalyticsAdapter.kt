/*
 * Sends the review-writing events to Mixpanel. reviewPresented and abandonedReview send bare
 * events. cancelledReview and submittedReview go through the private track, which builds the
 * shared properties and then lets the caller add more. flushAdapter asks the service to send what
 * it has queued.
 */
package com.opentable.analytics.adapters

import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.photoupload.models.Attachment
import org.json.JSONObject
import timber.log.Timber

/**
 * Analytics of writing a review: shown, left, cancelled after editing, submitted (with the time
 * spent on it).
 */
class ReviewsAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun reviewPresented() {
        mixPanelAdapter.service.track("Review Presented")
    }

    fun abandonedReview() {
        mixPanelAdapter.service.track("Review Abandoned")
    }

    fun cancelledReview(review: Review, elapsedMillis: Long) {
        track("Review Cancelled", review, elapsedMillis)
    }

    fun submittedReview(review: Review, attachments: List<Attachment>, photos: Array<Photo>?, elapsedMillis: Long) {
        track("Review Submitted", review, elapsedMillis) {
            put("newPhotoCount", attachments.size)
            put("photoCount", photos?.size ?: 0)
            // Null text and empty text both count as no text.
            put("hasText", !review.review.isNullOrEmpty())
            put("hasPrivateNote", !review.privateNoteToRestaurant.isNullOrEmpty())
        }
    }

    fun flushAdapter() {
        mixPanelAdapter.service.flush()
    }

    private fun track(event: String, review: Review, elapsedMillis: Long, more: JSONObject.() -> Unit = {}) {
        try {
            // Seconds are truncated by integer division: 61,900 ms gives 61, and anything under
            // 1,000 ms gives 0.
            val props = JSONObject()
                .put("rid", review.restaurantId)
                .put("overallRating", review.statistics.overallRating)
                .put("secondsSpent", elapsedMillis / 1000)
            // The caller's extra properties go in after the shared ones, so a reused key would
            // replace a shared value. Any exception, from JSON or from reading the review, is
            // logged and the event is dropped.
            props.more()
            mixPanelAdapter.service.track(event, props)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
