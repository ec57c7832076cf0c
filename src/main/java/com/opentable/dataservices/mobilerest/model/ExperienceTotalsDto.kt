/*
 * Holds a server-computed price breakdown for an experience booking, made of nested parts: the
 * overall totals, each add-on's subtotal, fees and taxes, one total for each tip choice, and the
 * point tiers for a discount. No code here adds amounts up; the client only reads them. Each
 * nested type is also Parcelable, so the whole breakdown can move between screens with its parts.
 */
package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * What an experience booking costs, as the server works it out from the party, add-ons, tip and
 * points: amounts in minor units (4550 is 45.50) of [currency].
 */
@Parcelize
data class ExperienceTotalsDto(
    @SerializedName("experienceId") val experienceId: Int? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("totals") val totals: Totals? = null,
    @SerializedName("addOnsTotals") val addOnsTotals: List<AddOnTotal>? = null,
    @SerializedName("serviceFees") val serviceFees: List<Fee>? = null,
    @SerializedName("taxes") val taxes: List<Fee>? = null,
    /** The totals for each tip the diner may pick. */
    @SerializedName("totalsWithTips") val totalsWithTips: List<TotalWithTip>? = null,
    @SerializedName("customTipPercent") val customTipPercent: Int? = null,
    /** The point tiers the diner may spend on a discount. */
    @SerializedName("experienceRedemptionTiers") val experienceRedemptionTiers: List<RedemptionTierDto>? = null,
    @SerializedName("pointsForDiscountAmount") val pointsForDiscountAmount: Int? = null,
    @SerializedName("discountAmount") val discountAmount: Int? = null,
    @SerializedName("showMinimumChargeInfo") val showMinimumChargeInfo: Boolean? = null,
    @SerializedName("minimumChargeAmount") val minimumChargeAmount: Int? = null
) : Parcelable {

    /**
     * Gathers the subtotals and the total as one block; any of them is null when the server leaves
     * it out.
     */
    @Parcelize
    data class Totals(
        @SerializedName("experiencesSubtotal") val experiencesSubtotal: Int? = null,
        @SerializedName("addOnSubtotal") val addOnSubtotal: Int? = null,
        @SerializedName("subTotal") val subTotal: Int? = null,
        @SerializedName("tax") val tax: Int? = null,
        @SerializedName("total") val total: Int? = null
    ) : Parcelable

    @Parcelize
    data class AddOnTotal(
        @SerializedName("itemId") val itemId: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("quantity") val quantity: Int = 0,
        @SerializedName("subtotal") val subtotal: Int? = null
    ) : Parcelable

    /**
     * One fee or tax line: percent is a Double so that fractional rates fit, while amount uses the
     * same minor units as the totals.
     */
    @Parcelize
    data class Fee(
        @SerializedName("title") val title: String? = null,
        @SerializedName("percent") val percent: Double? = null,
        @SerializedName("amount") val amount: Int? = null
    ) : Parcelable

    @Parcelize
    data class TotalWithTip(
        @SerializedName("percent") val percent: Int? = null,
        @SerializedName("tipSubtotal") val tipSubtotal: Int? = null,
        @SerializedName("tax") val tax: Int? = null,
        @SerializedName("total") val total: Int? = null
    ) : Parcelable

    /**
     * Each tier pairs a point cost with the discount it buys; both fields default to 0, so a field
     * left out of the JSON reads as 0.
     */
    @Parcelize
    data class RedemptionTierDto(
        @SerializedName("points") val points: Int = 0,
        @SerializedName("amount") val amount: Int = 0
    ) : Parcelable
}
