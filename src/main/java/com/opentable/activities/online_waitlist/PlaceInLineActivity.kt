/*
 * Builds its screen entirely from intent extras, filled by the companion's two builders.
 * preBookingIntent adds the pre-booking flag, the booking helper and the quote on top of
 * postBookingIntent's list, display name, party size and restaurant. onCreate reads them back with
 * defaults: an empty list, party size 0 and no quote. It then fills the quote line and the parties
 * list, and shows the join button only before joining, when a booking helper came along.
 */
package com.opentable.activities.online_waitlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.dataservices.mobilerest.model.restaurant.WaitingParties
import com.opentable.helpers.BookingArguments
import com.opentable.models.Restaurant

/**
 * A restaurant's waitlist, party by party. Before joining (preBookingIntent) the diner's party ends
 * the list and "join" books a place through the booking helper; after joining (postBookingIntent)
 * the list shows where the diner's party stands.
 */
class PlaceInLineActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_in_line)
        // A missing list extra falls back to an empty list, so the adapter and the join step never
        // get null.
        val parties: List<WaitingParties> = intent.getParcelableArrayListExtra(EXTRA_WAITING_PARTIES) ?: emptyList()
        val restaurant: Restaurant? = intent.getParcelableExtra(EXTRA_RESTAURANT)
        val partySize = intent.getIntExtra(EXTRA_PARTY_SIZE, 0)
        val preBooking = intent.getBooleanExtra(EXTRA_PRE_BOOKING, false)
        // The quote is stored as a nullable boxed number and read back as a Serializable. A
        // missing or null quote gives null, which hides the quote line below.
        val quote = intent.getSerializableExtra(EXTRA_QUOTE) as? Int
        title = restaurant?.name

        findViewById<TextView>(R.id.place_in_line_quote).apply {
            text = quote?.let { getString(R.string.place_in_line_quote, it) }
            visibility = if (quote != null) View.VISIBLE else View.GONE
        }
        findViewById<RecyclerView>(R.id.place_in_line_parties).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = WaitingPartiesAdapter().apply {
                // The adapter gets the diner's party size only before joining; after joining it
                // gets null.
                setData(parties, intent.getStringExtra(EXTRA_DISPLAY_NAME), if (preBooking) partySize else null)
            }
        }
        val bookingHelper: BookingHelper? = intent.getParcelableExtra(EXTRA_BOOKING_HELPER)
        findViewById<View>(R.id.place_in_line_join).apply {
            // After joining, or without a booking helper, the join button is hidden, so its click
            // handler is never reached.
            visibility = if (preBooking && bookingHelper != null) View.VISIBLE else View.GONE
            setOnClickListener {
                // Joining passes a copy of the listed parties, the party size and the quote to the
                // booking helper's confirmation step.
                bookingHelper?.launchConfirmationWithDoubleTrouble(
                    this@PlaceInLineActivity,
                    BookingArguments.buildWaitlistArguments(ArrayList(parties), partySize, quote)
                )
            }
        }
    }

    companion object {
        private const val EXTRA_WAITING_PARTIES = "waitingParties"
        private const val EXTRA_DISPLAY_NAME = "displayName"
        private const val EXTRA_PARTY_SIZE = "partySize"
        private const val EXTRA_RESTAURANT = "restaurant"
        private const val EXTRA_BOOKING_HELPER = "bookingHelper"
        private const val EXTRA_QUOTE = "quote"
        private const val EXTRA_PRE_BOOKING = "preBooking"

        @JvmStatic
        fun preBookingIntent(
            context: Context,
            waitingParties: List<WaitingParties>?,
            displayName: String?,
            partySize: Int,
            bookingHelper: BookingHelper?,
            restaurant: Restaurant,
            quote: Int?
        ): Intent = postBookingIntent(context, waitingParties, displayName, partySize, restaurant)
            .putExtra(EXTRA_PRE_BOOKING, true)
            .putExtra(EXTRA_BOOKING_HELPER, bookingHelper)
            .putExtra(EXTRA_QUOTE, quote)

        @JvmStatic
        fun postBookingIntent(
            context: Context,
            waitingParties: List<WaitingParties>?,
            displayName: String?,
            partySize: Int,
            restaurant: Restaurant?
        ): Intent = Intent(context, PlaceInLineActivity::class.java)
            .putParcelableArrayListExtra(EXTRA_WAITING_PARTIES, ArrayList(waitingParties.orEmpty()))
            .putExtra(EXTRA_DISPLAY_NAME, displayName)
            .putExtra(EXTRA_PARTY_SIZE, partySize)
            .putExtra(EXTRA_RESTAURANT, restaurant)
    }
}
