/*
 * Shows the dining reward attached to a reservation as a message, and offers a card button. The
 * layout is inflated once in init. Each setter then looks up its view by id, so the setters work
 * only after inflation.
 */
package com.opentable.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardInfo
import com.opentable.models.Reservation

/**
 * The dining reward attached to a booked reservation, with a button that opens the reward card.
 */
class LoyaltyRewardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        // View.inflate with this as root attaches the layout's views as children.
        View.inflate(context, R.layout.loyalty_reward_view, this)
    }

    fun setDiningReward(info: DiningRewardInfo, reservation: Reservation) {
        // A null restaurant name becomes an empty string, so the message still formats.
        findViewById<TextView>(R.id.loyalty_reward_message).text =
            resources.getString(R.string.loyalty_reward_attached, info.amount, reservation.restaurantName ?: "")
    }

    fun setViewRewardClickListener(listener: OnClickListener) {
        // The lookup runs on each call, and a new listener replaces the last one.
        findViewById<View>(R.id.loyalty_reward_view_card).setOnClickListener(listener)
    }
}
