package com.opentable.activities.restaurant.selection

import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.models.RestaurantOffer

/** A row of the offer sheet: the slot's own entry or one of the restaurant's offers. */
sealed class BottomSheetSelectionItem {
    open val isSpecialAccess: Boolean = false

    abstract class Offer(val offer: RestaurantOffer) : BottomSheetSelectionItem()

    /** The slot itself, booked without any of its offers. */
    class OfferDetail(val timeSlot: TimeSlot, offer: RestaurantOffer) : Offer(offer)

    class PhotoOffer(offer: RestaurantOffer) : Offer(offer)
}
