package com.opentable.checkout

/** Points the diner may spend at checkout and the discount (minor units) they buy. */
data class RedemptionTier(
    val points: Int,
    val amount: Int,
    var selected: Boolean = false
)
