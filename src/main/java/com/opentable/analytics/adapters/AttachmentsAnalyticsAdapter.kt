/*
 * Sends events about review photos to Mixpanel through the adapter shared from the base class.
 * Four events share one property set built from Data, while the upload goal builds its own from
 * the review and its attachments. Any exception while building or sending is logged through Timber
 * and does not reach the caller.
 */
package com.opentable.analytics.adapters

import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.photoupload.models.Attachment
import org.json.JSONObject
import timber.log.Timber

/**
 * Analytics of the photos a diner attaches to a review: viewed, chosen, changed, upload started.
 */
class AttachmentsAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    /** What an event says about the review's photos; a count of -1 is not sent. */
    data class Data(
        val reviewId: String?,
        val rid: Int,
        val gpid: String?,
        val reservationId: String?,
        val photoCount: Int,
        val captionedPhotoCount: Int
    ) {
        /**
         * Only captionedPhotoCount is left out when negative, for example -1; photoCount is sent
         * as given. A null id adds nothing, because org.json removes a key that is put with null.
         */
        fun toJson(): JSONObject = JSONObject()
            .put("reviewId", reviewId)
            .put("rid", rid)
            .put("gpid", gpid)
            .put("reservationId", reservationId)
            .put("photoCount", photoCount)
            .apply { if (captionedPhotoCount >= 0) put("captionedPhotoCount", captionedPhotoCount) }
    }

    fun trackViewedSubmittedPhotos(data: Data) = track("Review Photos Viewed", data)

    fun trackSubmittedPhotos(data: Data) = track("Review Photos Selected", data)

    fun trackUpdatedAttachedPhotos(data: Data) = track("Review Photos Updated", data)

    fun trackPhotoUploadStarted(data: Data) = track("Review Photo Upload Started", data)

    fun trackUploadGoal(review: Review, attachments: List<Attachment>) {
        try {
            mixPanelAdapter.service.track("Review Photo Upload Goal", JSONObject()
                .put("rid", review.restaurantId)
                .put("photoCount", attachments.size)
                .put("captionedPhotoCount", attachments.count { !it.caption.isNullOrEmpty() }))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun track(event: String, data: Data) {
        try {
            mixPanelAdapter.service.track(event, data.toJson())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
