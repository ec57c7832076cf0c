package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.InlineExperienceListDto
import com.opentable.dataservices.mobilerest.model.SearchAvailability
import com.opentable.dataservices.mobilerest.model.TicketDetails
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A restaurant's answer to an availability request: the slots at the requested time and, when
 * none fit, the next days that have some.
 */
@Parcelize
data class AvailabilityResult(
    var dateTime: Date? = null,
    var availability: AvailabilitySlots? = null,
    var suggestedAvailability: List<AvailabilitySlots>? = null,
    var ticketExperiences: List<TicketDetails>? = null,
    var takeoutSummary: TakeoutAvailabilitySummaryDto? = null,
    var waitlist: Waitlist? = null,
    /** Why the waitlist takes no one now (a key of the restaurant's custom messages). */
    var waitlistNoTimeReason: String? = null,
    var experienceList: InlineExperienceListDto? = null,
    /** Restaurants like this one that have tables when it has none. */
    var similarRestaurants: ArrayList<SearchAvailability>? = null
) : Parcelable {

    /** The slots at the requested time. */
    val timeSlots: List<TimeSlot>?
        get() = availability?.timeSlots

    fun hasWaitlistParties(): Boolean = !waitlist?.waitingParties.isNullOrEmpty()

    /** How many parties wait before the diner's. */
    val waitingPartiesSize: Int
        get() = waitlist?.waitingParties?.size ?: 0

    fun hasSlotWithRedemptionTier(): Boolean = availability?.timeSlots?.any { it.redemptionTier != null } == true

    fun hasValidTimeSlot(): Boolean = availability?.timeSlots?.any { it.isAvailable } == true

    /** The ticketed experience that a slot's ticketExperienceId names. */
    fun getTicketDetails(experienceId: Int?): TicketDetails? =
        ticketExperiences?.firstOrNull { it.experienceId == experienceId }

    fun hasTicket(): Boolean = ticketedTimeSlot != null

    /** The first available slot that books a ticketed experience. */
    val ticketedTimeSlot: TimeSlot?
        get() = availability?.timeSlots?.firstOrNull { it.isAvailable && it.isTicket }
}
