/*
 * Maps a user, a review's feedback count and vote flags to the VoteReviewState to show.
 */
package com.opentable.activities.restaurant.reviews

import com.opentable.models.User

class VoteReview {

    fun getVoteReviewState(user: User, feedbackCount: Int?, haveVoteReview: Boolean, isVideo: Boolean) : VoteReviewState {
        val count = feedbackCount ?: 0
        return  when {
            !user.isLoggedIn || isVideo -> VoteReviewState.VoteReviewHidden
            // Chosen whenever haveVoteReview is true, whatever the count; a null count is treated
            // as 0.
            haveVoteReview || (count <= 1 && haveVoteReview) -> VoteReviewState.VoteReviewSelf(count)
            count <= 0 -> VoteReviewState.VoteReviewEmpty
            else -> VoteReviewState.VoteReviewMultiple(count)
        }
    }
}
