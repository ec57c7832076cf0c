package com.opentable.rewards_hub

/**
 * Top-level header shown at the top of the user's Rewards Hub.
 * Contains the enrollment state and points balance.
 */
data class RewardsHeaderModel(
    val isEnrolled: Boolean,
    val title: String,
    val description: String?,
    val pointsChip: Long?
)
