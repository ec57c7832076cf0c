/*
 * Opens the create-availability-alert screen for a given alert when its view is clicked, passing
 * the presenter's restaurant along as an extra.
 */
package com.opentable.activities.restaurant.info

import android.content.Intent
import android.view.View

import com.opentable.activities.restaurant.info.availabilityalerts.CreateAvailabilityAlertActivity
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.utils.safeLet

class ShowAvailabilityAlertClickListener(
    private val fragment: RestaurantInfoFragment,
    private val availabilityAlert: AvailabilityAlertDto
) : View.OnClickListener {

    override fun onClick(view: View) {
        safeLet(fragment.context, fragment.presenter.restaurant) { context, restaurant ->
            val intent =
                CreateAvailabilityAlertActivity.start(context, availabilityAlert, "Profile")
                    .putExtra("restaurant", restaurant)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The intent carries FLAG_ACTIVITY_NEW_TASK alone, because setFlags replaces any flags
            // the start helper put on it.
            context.startActivity(intent)
        }
    }
}
