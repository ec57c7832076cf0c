package com.opentable.models

/**
 * The kind of an entry of the diner's activity feed.
 */
enum class ActivityType {
    UPCOMING_RESERVATION,
    POINTS_EARNED,
    INVITE_REMINDER,
    REVIEW_REPLY,
    REVIEW_REMINDER,
    RECOMMENDATION,
    NEWSFEED,
    PICKUP,
    DIRECT_MESSAGING,
    DINER_PROFILE_PHOTO_APPROVED,
    DINER_PROFILE_PHOTO_REJECTED,
    UNKNOWN;

    /** The name analytics events give the type. */
    val trackingValue: String
        get() = name.lowercase()
}
