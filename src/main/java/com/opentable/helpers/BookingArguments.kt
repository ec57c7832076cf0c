package com.opentable.helpers

import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TicketDetails
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData

/**
 * What a tap on a slot hands to the booking: the slot (or the slots of a group), the party, and
 * how the diner came to book (favourite restaurant, campaign, deep link, dining reward, seating
 * options, a ticketed experience).
 */
class BookingArguments(
    var timeslots: List<TimeSlot>? = null,
    var partySize: Int = 0,
    var isFromDeeplink: Boolean = false,
    var isFavoriteRestaurant: Boolean = false,
    var isTicket: Boolean = false,
    var isGOProEnabled: Boolean = false,
    var campaignId: String? = null,
    var rewardData: DiningRewardData? = null,
    var behaviorData: RestaurantProfileBehaviorData? = null,
    var modifiedByIntent: Boolean? = null,
    var tableAttributes: List<TableAttribute>? = null,
    var diningAreas: List<DiningArea>? = null,
    var defaultAreaId: String? = null,
    var origin: String? = null
) {
    var ticketDetails: TicketDetails? = null
    var availableSeats: List<TableAttribute>? = null

    companion object {
        @JvmStatic
        fun buildStandardArguments(
            timeSlots: List<TimeSlot>?,
            partySize: Int,
            isFavoriteRestaurant: Boolean,
            isTicket: Boolean = false,
            isGOProEnabled: Boolean = false,
            campaignId: String? = null,
            rewardData: DiningRewardData? = null,
            tableAttributes: List<TableAttribute>? = null,
            diningAreas: List<DiningArea>? = null,
            defaultAreaId: String? = null,
            origin: String? = null
        ) = BookingArguments(
            timeslots = timeSlots,
            partySize = partySize,
            isFavoriteRestaurant = isFavoriteRestaurant,
            isTicket = isTicket,
            isGOProEnabled = isGOProEnabled,
            campaignId = campaignId,
            rewardData = rewardData,
            tableAttributes = tableAttributes,
            diningAreas = diningAreas,
            defaultAreaId = defaultAreaId,
            origin = origin
        )

        /** A ticketed experience, booked at its first ticketed slot. */
        @JvmStatic
        fun buildTicketedArguments(ticketDetails: TicketDetails?) =
            BookingArguments(isTicket = true).also { it.ticketDetails = ticketDetails }
    }
}
