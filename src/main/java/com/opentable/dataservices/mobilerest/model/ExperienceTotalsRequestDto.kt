package com.opentable.dataservices.mobilerest.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for an experience booking's totals: the experience, the party, the add-ons picked, a custom
 * tip (percent or amount in minor units), the points spent on a discount and, for a
 * variable-priced experience, how many guests take each guest type.
 */
data class ExperienceTotalsRequestDto(
    @SerializedName("experienceId") val experienceId: String?,
    @SerializedName("experienceVersionId") val experienceVersionId: Int?,
    @SerializedName("partySize") val partySize: Int,
    @SerializedName("addOns") val addOns: List<ExperienceAddOnTotalRequestDto>?,
    @SerializedName("customTipPercent") val customTipPercent: Int?,
    @SerializedName("customTipAmount") val customTipAmount: Int?,
    @SerializedName("pointsForDiscount") val pointsForDiscount: Int?,
    @SerializedName("priceTypes") val priceTypes: List<ExperiencePriceTypeTotalRequestDto>? = null
)

/** One add-on of a totals request and how many of it. */
data class ExperienceAddOnTotalRequestDto(
    @SerializedName("itemId") val itemId: String?,
    @SerializedName("quantity") val quantity: Int
)

/** One guest type of a totals request and how many guests take it. */
data class ExperiencePriceTypeTotalRequestDto(
    @SerializedName("id") val id: Int,
    @SerializedName("quantity") val quantity: Int
)
