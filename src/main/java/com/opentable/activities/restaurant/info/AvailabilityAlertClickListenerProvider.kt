/*
 * Acts as a no-argument function that, on each call, returns a new item listener forwarding alert
 * taps to the set-alert handler of the held fragment's presenter.
 */
package com.opentable.activities.restaurant.info

import com.opentable.activities.restaurant.info.TimeSlotViewAdapter.AvailabilityAlertItemClickListener

/**
 * A provider for the AvailabilityAlertItemClickListener used by the TimeSlotViewAdapter
 */
class AvailabilityAlertClickListenerProvider(
    private val fragment: RestaurantInfoFragment
) : Function0<AvailabilityAlertItemClickListener> {

    override fun invoke(): AvailabilityAlertItemClickListener {
        return object : AvailabilityAlertItemClickListener {
            override fun onAvailabilityAlertItemClick() {
                // The presenter is looked up when the tap happens, not when the listener is built.
                fragment.presenter.onSetAlertClicked()
            }
        }
    }
}
