package com.opentable.activities.restaurant.info

/** A diner's personalised feedback on a restaurant; RESET takes it back. */
enum class FeedbackType {
    LIKED,
    DISLIKED,
    RESET
}
