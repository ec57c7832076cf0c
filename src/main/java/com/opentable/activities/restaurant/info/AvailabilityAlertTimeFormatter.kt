/*
 * Acts as a two-argument function that formats an alert's start and end dates as times and writes
 * both, through a string resource taking the two times, into the fragment's alert time view.
 */
package com.opentable.activities.restaurant.info

import android.content.Context
import android.widget.TextView

import com.opentable.R
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.helpers.OtDateFormatter

import java.util.Date

/**
 * Formats the start and end time of an availability alert into the alert time view.
 */
class AvailabilityAlertTimeFormatter(
    private val context: Context,
    private val fragment: RestaurantInfoFragment,
    private val availabilityAlert: AvailabilityAlertDto
) : Function2<Date, Date, Unit> {

    override fun invoke(safeStartTime: Date, safeEndTime: Date) {
        val startTime = OtDateFormatter.getTimeFormat(safeStartTime)
        val endTime = OtDateFormatter.getTimeFormat(safeEndTime)
        // The !! throws if the fragment has no view, so this must only be invoked once the
        // fragment's view exists.
        val alertTimeView = fragment.view!!.findViewById<TextView>(R.id.alert_time)
        alertTimeView.text =
            context.getString(2131886285, startTime, endTime)
    }
}
