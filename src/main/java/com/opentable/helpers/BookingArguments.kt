package com.opentable.helpers

import android.os.Parcelable
import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType
import com.opentable.experience.ExperienceSummaryInfo
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TicketDetails
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.restaurant.WaitingParties
import com.opentable.models.RestaurantOffer
import kotlinx.android.parcel.Parcelize

/**
 * What a tap on a slot hands to the booking: the slot (or the group of slots) picked, the party,
 * where the diner came from, and the seating, offer or ticket chosen.
 */
@Parcelize
class BookingArguments(
    var timeslots: List<TimeSlot>? = null,
    var partySize: Int = 0,
    var isFromDeeplink: Boolean = false,
    var isFavoriteRestaurant: Boolean = false,
    var isTicket: Boolean = false,
    var isGOProEnabled: Boolean = false,
    var campaignId: String? = null,
    var diningRewardData: DiningRewardData? = null,
    var behaviorData: RestaurantProfileBehaviorData? = null,
    var modifiedByIntent: Boolean? = null,
    var tableAttributes: List<TableAttribute>? = null,
    var diningAreas: List<DiningArea>? = null,
    var defaultAreaId: String? = null,
    var ticketDetails: TicketDetails? = null,
    var availableSeats: List<TableAttribute>? = null,
    var selectedOffer: RestaurantOffer? = null,
    var experience: Boolean = false,
    var experienceId: String? = null,
    var experienceAddOnType: ExperienceAddOnsAvailabilityType? = null,
    /** The experience checkout's answer: its totals, the add-ons picked and the special request. */
    var experienceSummary: ExperienceSummaryInfo? = null,
    var experienceAddOns: ArrayList<ExperienceAddOnItem>? = null,
    var specialRequest: String? = null,
    var origin: String? = null,
    var isWaitlist: Boolean = false,
    var waitingParties: ArrayList<WaitingParties>? = null,
    var waitlistQuote: Int? = null
) : Parcelable {

    /** The slot to book: the first available one of those picked. */
    val timeSlot: TimeSlot?
        get() = timeslots?.firstOrNull { it.isAvailable } ?: timeslots?.firstOrNull()

    companion object {

        @JvmStatic
        fun buildStandardArguments(
            timeslots: List<TimeSlot>?,
            partySize: Int,
            isFavoriteRestaurant: Boolean,
            isTicket: Boolean = false,
            isGOProEnabled: Boolean = false,
            campaignId: String? = null,
            diningRewardData: DiningRewardData? = null,
            tableAttributes: List<TableAttribute>? = null,
            diningAreas: List<DiningArea>? = null,
            defaultAreaId: String? = null,
            origin: String? = null
        ) = BookingArguments(
            timeslots = timeslots,
            partySize = partySize,
            isFavoriteRestaurant = isFavoriteRestaurant,
            isTicket = isTicket,
            isGOProEnabled = isGOProEnabled,
            campaignId = campaignId,
            diningRewardData = diningRewardData,
            tableAttributes = tableAttributes,
            diningAreas = diningAreas,
            defaultAreaId = defaultAreaId,
            origin = origin
        )

        /** A place on the waitlist for the party, with the parties ahead and the wait last quoted. */
        fun buildWaitlistArguments(waitingParties: ArrayList<WaitingParties>, partySize: Int, quote: Int?) =
            BookingArguments(partySize = partySize, isWaitlist = true, waitingParties = waitingParties, waitlistQuote = quote)

        /** A ticketed booking of the experience; its slot and party are picked on the ticket screen. */
        @JvmStatic
        fun buildTicketedArguments(ticketDetails: TicketDetails?) =
            BookingArguments(isTicket = true, ticketDetails = ticketDetails)
    }
}
