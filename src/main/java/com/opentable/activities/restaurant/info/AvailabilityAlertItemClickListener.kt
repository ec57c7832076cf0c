package com.opentable.activities.restaurant.info

/**
 * Told when the diner asks to be notified of a table ("notify me") where no slot fits.
 */
interface AvailabilityAlertItemClickListener {
    fun onAvailabilityAlertClicked()
}
