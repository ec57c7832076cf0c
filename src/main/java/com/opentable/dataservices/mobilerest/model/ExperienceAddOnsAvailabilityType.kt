package com.opentable.dataservices.mobilerest.model

/** Whether an experience offers add-ons to pick at checkout. */
enum class ExperienceAddOnsAvailabilityType {
    NONE,
    /** Add-ons the diner may pick, or not. */
    OPTIONAL
}
