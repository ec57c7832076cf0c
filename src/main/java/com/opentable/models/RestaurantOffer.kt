package com.opentable.models

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType
import com.opentable.dataservices.mobilerest.model.PriceDetails
import kotlinx.android.parcel.Parcelize

/**
 * An offer or experience that a diner books with a table, with its price per guest when it has one.
 */
@Parcelize
data class RestaurantOffer @JvmOverloads constructor(
    val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val finePrint: String? = null,
    val type: OfferType? = null,
    val experienceVersionId: Int? = null,
    val isMandatory: Boolean = false,
    val points: Int = 0,
    val pricePerCover: PricePerCover? = null,
    val hasRequiredTip: Boolean = false,
    val offersOptionalTip: Boolean = false,
    val addOnsSummary: AddOnsSummary? = null,
    /** The price of each guest type, for an experience priced by guest. */
    val priceDetails: PriceDetails? = null
) : Parcelable {

    /** The experience is paid in full when it is booked. */
    val prePaymentRequired: Boolean
        get() = pricePerCover?.prePaymentRequired == true

    /** Whether the experience has add-ons, and which (none picked yet). */
    @Parcelize
    data class AddOnsSummary(
        val available: ExperienceAddOnsAvailabilityType? = null,
        val addOns: List<ExperienceAddOnItem>? = null
    ) : Parcelable


    /** A price in minor units: baseCoverPrice / divisor is the price in currency units. */
    @Parcelize
    data class PricePerCover(
        val baseCoverPrice: Int = 0,
        val divisor: Int = 1,
        val currencyCode: String? = null,
        val prePaymentRequired: Boolean = false
    ) : Parcelable

    companion object {
        const val POP_OFFER_ID = -1

        /** The points-only (POP) offer that a booking worth these points stands for. */
        @JvmStatic
        fun getPopOffer(points: Int): RestaurantOffer = RestaurantOffer(id = POP_OFFER_ID, name = "POP", points = points)
    }
}
