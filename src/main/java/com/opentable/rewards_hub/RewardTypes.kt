package com.opentable.rewards_hub

/** What points can be redeemed for; the order is the rewards list's order within a state. */
enum class RewardType {
    EXPERIENCE_CREDIT,
    DINING_CREDIT,
    AMAZON_GIFT_CARD
}

/** How a reward row shows: redeemable, not enough points yet, announced, or not offered. */
enum class RewardState {
    ENABLED,
    LOCKED,
    COMING_SOON,
    HIDDEN
}

/** A reward's availability in a country: yes, no, or planned (shown as coming soon). */
enum class Availability {
    Y,
    N,
    P
}

/** One redemption tier: the points it costs and the value shown for it. */
data class TierEntry(val points: Int, val displayValue: String)
