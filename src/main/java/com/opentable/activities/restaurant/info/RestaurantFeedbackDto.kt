package com.opentable.activities.restaurant.info

/** One personalised feedback vote on a restaurant, as it is sent to the server. */
data class RestaurantFeedbackDto(
    val feedbackType: FeedbackType?,
    val restaurantId: String,
    val correlationId: String?,
    val deviceId: String?,
    val createdAt: String?
) {
    /** The vote this feedback carries. */
    val type: FeedbackType? get() = feedbackType
}
