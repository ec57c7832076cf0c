package com.opentable.dataservices.mobilerest.model.user

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The signed-in diner's standing in the loyalty programme: tier ("Regular" or "Gold"), point
 * balance, progress of the reservations that count toward the tiers, and points about to expire.
 */
data class LoyaltyStatus(
    @SerializedName("tierStatus") val tierStatus: String?,
    @SerializedName("points") val points: Long,
    @SerializedName("currentTierProgress") val currentTierProgress: CurrentTierProgress?,
    @SerializedName("nextTierProgress") val nextTierProgress: NextTierProgress?,
    @SerializedName("expiringPoints") val expiringPoints: ExpiringPoints?
) {
    data class ExpiringPoints(
        @SerializedName("eligibleForExpiration") val eligibleForExpiration: Boolean,
        @SerializedName("expiringPoints") val expiringPoints: Long?,
        @SerializedName("expirationDate") val expirationDate: Date?
    )
}
