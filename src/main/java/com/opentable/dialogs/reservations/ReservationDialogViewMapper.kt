/*
 * Writes into two rows looked up by id in the given view; a row missing from the layout is
 * skipped, and nothing is written when the time is null.
 */
package com.opentable.dialogs.reservations

import android.view.View
import android.widget.TextView
import com.opentable.R
import com.opentable.helpers.OtDateFormatter
import java.util.Date

/** Writes a reservation's day, time and party into the booking dialogs' date and time rows. */
object ReservationDialogViewMapper {

    fun mapDateTime(view: View, time: Date?, partySize: Int) {
        if (time == null) return
        view.findViewById<TextView>(R.id.previous_reservation_date)?.text = OtDateFormatter.getReservationDateWithoutTimeFormat(time)
        // partySize is passed twice: once to pick the plural form and once as the number shown in
        // it.
        view.findViewById<TextView>(R.id.previous_reservation_time)?.text = view.context.getString(
            R.string.booking_dialog_time_party,
            OtDateFormatter.getTimeFormat(time),
            view.resources.getQuantityString(R.plurals.date_party_size, partySize, partySize)
        )
    }
}
