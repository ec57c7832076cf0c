/*
 * A closed set of vote display states; the self and multiple states carry the feedback count.
 */
package com.opentable.activities.restaurant.reviews

sealed class VoteReviewState {

    object VoteReviewHidden : VoteReviewState()

    object VoteReviewEmpty : VoteReviewState()

    data class VoteReviewSelf(val feedbackCount: Int) : VoteReviewState()

    data class VoteReviewMultiple(val feedbackCount: Int) : VoteReviewState()
}
