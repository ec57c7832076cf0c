package com.opentable.utils

import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots

/** Tags every slot of the result (and of its suggested days) with the restaurant's country. */
fun AvailabilityResult.updateTimeSlotsWithIsoCountryCode(isoCountryCode: String?): AvailabilityResult {
    availability?.let { updateTimeSlotsWithIsoCountryCode(it, isoCountryCode) }
    suggestedAvailability?.forEach { updateTimeSlotsWithIsoCountryCode(it, isoCountryCode) }
    return this
}

/** Tags the day's slots with the restaurant's country, so their prices show in its currency. */
fun updateTimeSlotsWithIsoCountryCode(slots: AvailabilitySlots, isoCountryCode: String?) {
    slots.timeSlots?.forEach { it.isoCountryCode = isoCountryCode }
}
