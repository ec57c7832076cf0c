package com.opentable.rewards_hub

/**
 * Represents a single reward row in the Rewards Hub.
 */
data class RewardUiModel(
    val type: RewardType,
    val state: RewardState,
    val redeemPoints: Int? = null,
    val rewardAmountString: String? = null,
    val pointsToNextTier: Long,
    private val currencySymbol: String? = null
)
