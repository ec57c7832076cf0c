/*
 * A LinearLayout that inflates the premium access layout into itself and fills it for one of two
 * cases: a partner-backed premium access or a points-priced premium table. Callers construct it
 * and then call one setup method. Each setup method sets a learn-more click that opens the premium
 * table tour with the "Premium Dialog" source.
 */
package com.opentable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.opentable.R
import com.opentable.activities.payments.PremiumTableTour
import com.opentable.helpers.ReservationStringResolver
import com.opentable.models.Reservation

class PremiumAccessView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * attachToRoot is true, so the inflated children become direct children of this view and the
     * findViewById lookups below resolve against them.
     */
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.premium_access_view,
            this, true
        )
    }

    /**
     * Hides the points line and replaces the title and message with partner text, with partnerName
     * as the message's format argument.
     */
    fun setupForPremiumAccessPartner(partnerName: String) {
        findViewById<TextView>(R.id.premium_access_points).visibility = GONE
        findViewById<TextView>(R.id.premium_access_title).text =
            resources.getString(R.string.premium_access_title_partner)

        findViewById<TextView>(R.id.premium_access_message).text =
            resources.getString(R.string.premium_access_message_partner, partnerName)

        findViewById<TextView>(R.id.premium_access_learn_more).setOnClickListener {
            context.startActivity(PremiumTableTour.start(context, "Premium Dialog"))
        }
    }

    /**
     * The points label uses reso.displayedPoints, while the points argument appears only in the
     * message, as its second format argument after the table price. This method only hides the
     * partner icon and does not restore views hidden by setupForPremiumAccessPartner.
     */
    fun setupForPoints(reso: Reservation, points: Int) {
        findViewById<TextView>(R.id.premium_access_points).text =
            context.getString(R.string.premium_access_points, reso.displayedPoints)

        // Holds a string resource id chosen by the resolver for this reservation, not text.
        val message = ReservationStringResolver.getPremiumPostBookingNote(reso)
        findViewById<AppCompatImageView>(R.id.premium_access_partner_icon).visibility = GONE
        findViewById<TextView>(R.id.premium_access_message).text =
            context.getString(message, reso.premiumTablePrice.amount, points)

        findViewById<TextView>(R.id.premium_access_learn_more).setOnClickListener {
            context.startActivity(PremiumTableTour.start(context, "Premium Dialog"))
        }
    }
}
