package com.opentable.activities.restaurant.info

import com.opentable.activities.restaurant.info.delivery.DeliveryCallback
import com.opentable.dataservices.mobilerest.model.ExperienceItemDto

/** What the availability section's lists hand back: a tapped experience or delivery partner. */
interface AvailabilityCallback : DeliveryCallback {
    fun onExperienceSelected(experience: ExperienceItemDto)
}
