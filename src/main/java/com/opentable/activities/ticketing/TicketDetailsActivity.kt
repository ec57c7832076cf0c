/*
 * Shows a ticketed experience from the booking arguments and party size in its intent. When the
 * book view is tapped, it passes those same arguments to the booking helper that came with the
 * intent. The companion's intent() is the way to start this screen, since it writes each extra
 * under the key that onCreate reads back. If the arguments are missing, the title and ticket lines
 * stay empty instead of failing.
 */
package com.opentable.activities.ticketing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.helpers.BookingArguments
import com.opentable.helpers.CurrencyHelper

/**
 * A ticketed experience before it is booked: its title, the party and time, and each ticket type
 * with its price; "book" goes on to the confirmation through the booking helper.
 */
class TicketDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_details)
        val arguments: BookingArguments? = intent.getParcelableExtra(EXTRA_ARGUMENTS)
        val bookingHelper: BookingHelper? = intent.getParcelableExtra(EXTRA_BOOKING_HELPER)
        val details = arguments?.ticketDetails
        title = details?.title
        findViewById<TextView>(R.id.ticket_details_title).text = details?.title
        // The party size is read twice because getQuantityString takes it once to choose the
        // plural form and once as the format argument; with no extra it is 0.
        findViewById<TextView>(R.id.ticket_details_party).text = resources.getQuantityString(
            R.plurals.occasion_party_size, intent.getIntExtra(EXTRA_PARTY_SIZE, 0), intent.getIntExtra(EXTRA_PARTY_SIZE, 0)
        )
        // Each ticket type becomes one line of name, colon and price, with the price formatted in
        // the experience's currency; no details or no ticket types gives an empty text.
        findViewById<TextView>(R.id.ticket_details_types).text = details?.ticketTypes.orEmpty().joinToString("\n") {
            "${it.name}: ${CurrencyHelper.formatCurrency(it.formattedPricePerCover, details?.currency)}"
        }
        findViewById<TextView>(R.id.ticket_details_book).setOnClickListener {
            // The tap does nothing when either the arguments or the helper did not come through
            // the intent.
            if (arguments != null) bookingHelper?.launchConfirmationWithDoubleTrouble(this, arguments)
        }
    }

    companion object {
        private const val EXTRA_TIME_SLOT = "timeSlot"
        private const val EXTRA_PARTY_SIZE = "partySize"
        private const val EXTRA_DATE_TIME = "dateTime"
        private const val EXTRA_ARGUMENTS = "bookingArguments"
        private const val EXTRA_BOOKING_HELPER = "bookingHelper"

        @JvmStatic
        fun intent(
            context: Context,
            timeSlot: TimeSlot,
            partySize: Int,
            dateTime: String?,
            argumentsWrapper: BookingArguments,
            bookingHelper: BookingHelper
        ): Intent = Intent(context, TicketDetailsActivity::class.java)
            .putExtra(EXTRA_TIME_SLOT, timeSlot)
            .putExtra(EXTRA_PARTY_SIZE, partySize)
            .putExtra(EXTRA_DATE_TIME, dateTime)
            .putExtra(EXTRA_ARGUMENTS, argumentsWrapper)
            .putExtra(EXTRA_BOOKING_HELPER, bookingHelper)
    }
}
