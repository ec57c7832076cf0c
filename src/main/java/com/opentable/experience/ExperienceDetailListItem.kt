package com.opentable.experience

import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import java.util.Date

/** A row of the experience detail list, in the order the presenter builds them. */
sealed interface ExperienceDetailListItem

/** The experience's name, its restaurant, price per guest, party size and date. */
data class ExperienceDetailInfo(
    val name: String,
    val restaurantName: String?,
    val price: String?,
    val prePaymentRequired: Boolean,
    val covers: Int,
    val date: String?
) : ExperienceDetailListItem

/** The next days that have slots. */
data class ExperienceDetailDateTime(val dates: List<Date>) : ExperienceDetailListItem

/** The slots at the chosen time; no result while it is being fetched. */
data class ExperienceDetailAvailability(val result: AvailabilityResult?, val availability: AvailabilitySlots?) : ExperienceDetailListItem

data class ExperienceDetailAbout(val description: String, val restaurantName: String?) : ExperienceDetailListItem

/** The restaurant that hosts the experience; tapping it opens its profile. */
data class ExperienceDetailHost(val restaurantAvailability: RestaurantAvailability?) : ExperienceDetailListItem

/** What the diner does in the detail list. */
sealed class ExperienceDetailEvent

class ExperienceAvailabilityEvent(val slot: TimeSlot) : ExperienceDetailEvent()

class Host(val restaurantAvailability: RestaurantAvailability) : ExperienceDetailEvent()

class PartyUpdate(val newValue: Int) : ExperienceDetailEvent()

class DateUpdate(val newValue: Date) : ExperienceDetailEvent()
