/*
 * A self-contained note card that stays hidden until one of its setup methods finds a premium
 * reservation and a signed-in user. setupForPoints shows the points cost and either the balance
 * left after booking or the current balance, depending on Mode. setupForPremiumAccessPartner shows
 * the partner title and a partner message instead. Both methods leave the view unchanged, and
 * therefore GONE if it was never shown, when their checks fail.
 */
package com.opentable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.opentable.R
import com.opentable.activities.payments.PremiumTableTour
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.models.User
import com.opentable.helpers.ReservationStringResolver
import com.opentable.models.Reservation

class PremiumTableNote @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Selects the message resource, how the balance is computed and the tour's source label.
     */
    enum class Mode {
        PreBooking,
        PostBooking
    }

    /**
     * Sets the card's background, orientation and padding in code, and hides both the card and its
     * learn-more link until a setup method runs.
     */
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.premium_table_note_view,
            this, true
        )

        // No method in this class makes the learn-more link visible; setupForPoints only attaches
        // its click listener.
        findViewById<TextView>(R.id.action_learn_more).visibility = GONE
        visibility = GONE
        background = ContextCompat.getDrawable(context, R.drawable.premium_note_bg)
        orientation = VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_medium)
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Shows nothing unless the reservation is Premium with a positive table price and a user is
     * present.
     */
    fun setupForPoints(reso: Reservation, user: User?, mode: Mode) {
        if (reso.reservationType != ReservationType.Premium ||
            reso.premiumTablePrice == null ||
            reso.premiumTablePrice.amount <= 0 ||
            user == null
        ) {
            return
        }

        visibility = VISIBLE
        findViewById<TextView>(R.id.points).text =
            context.getString(R.string.premium_access_points, reso.displayedPoints)

        // The when below covers both modes, so these 0 placeholders are always replaced before
        // use.
        var noteMessage = 0
        var postBalance = 0
        when (mode) {
            Mode.PostBooking -> {
                noteMessage = ReservationStringResolver.getPremiumPostBookingNote(reso)
                // After booking, the user's stored points are shown as the balance without
                // subtracting the price.
                postBalance = user.points
                findViewById<TextView>(R.id.action_learn_more).setOnClickListener {
                    context.startActivity(PremiumTableTour.start(context, "Premium Dialog"))
                }
            }
            Mode.PreBooking -> {
                noteMessage = ReservationStringResolver.getPremiumPreBookingNote(reso)
                // Before booking, the balance is projected: 1000 points and a 500 price gives 500,
                // and 300 points with the same price gives -200.
                postBalance = user.points - reso.premiumTablePrice.amount
                findViewById<TextView>(R.id.action_learn_more).setOnClickListener {
                    context.startActivity(PremiumTableTour.start(context, "Confirm Reservation"))
                }
            }
        }

        findViewById<AppCompatImageView>(R.id.premium_access_message_partner).visibility = GONE
        // Formats the chosen resource with the price first and the balance second.
        findViewById<TextView>(R.id.detail_message).text =
            context.getString(noteMessage, reso.premiumTablePrice.amount, postBalance)
    }

    /**
     * A missing partner or partner name becomes null or "", so the blank checks reject it along
     * with non-premium reservations and a null user.
     */
    fun setupForPremiumAccessPartner(reso: Reservation, user: User?) {
        val partnerId = reso.premiumAccessPartner?.id
        val partnerName = reso.premiumAccessPartner?.name ?: ""

        if (reso.reservationType != ReservationType.Premium ||
            partnerId.isNullOrBlank() ||
            partnerName.isNullOrBlank() ||
            user == null
        ) {
            return
        }

        visibility = VISIBLE
        // Hides the points figure and replaces its title with the partner title.
        findViewById<TextView>(R.id.points).visibility = GONE
        findViewById<TextView>(R.id.points_title).text =
            resources.getString(R.string.premium_access_title_partner)

        findViewById<TextView>(R.id.detail_message).text =
            resources.getString(R.string.premium_post_booking_detail_partner, partnerName)
    }
}
