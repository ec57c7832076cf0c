/*
 * Shows the cancellation notice for a reservation with a dining reward. The reward's card type
 * decides the title, the message and whether a book-again button appears. Every constructor
 * inflates the same layout into this frame, and setData then fills it. setBookAgainClickListener
 * and setData look up views by id, so both depend on that inflation.
 */
package com.opentable.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardCardType
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.helpers.ReservationStringResolver
import com.opentable.models.Reservation

class LoyaltyRewardCancellationView : FrameLayout {
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), 2131558641, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), 2131558641, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), 2131558641, this)
    }

    fun setBookAgainClickListener(clickListener: OnClickListener) {
        findViewById<Button>(R.id.book_again_button).setOnClickListener(clickListener)
    }

    fun setData(reservation: Reservation) {
        // Title and message are string resource ids picked by the same card-type check, so they
        // always come from the same branch.
        findViewById<TextView>(R.id.reward_cancellation_title).setText(getTitleText(reservation))
        findViewById<TextView>(R.id.reward_cancellation_message).setText(getMessageText(reservation))

        if (showBookAgainButton(reservation)) {
            findViewById<Button>(R.id.book_again_button).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.book_again_button).visibility = View.GONE
            // When the button is hidden, bottom padding goes under the message. This call also
            // sets the left, top and right padding to 0.
            findViewById<TextView>(R.id.reward_cancellation_message).setPadding(
                0,
                0,
                0,
                resources.getDimensionPixelSize(2131165805)
            )
        }
    }

    @StringRes
    fun getTitleText(reservation: Reservation): Int {
        return if (isHyperWalletDiningReward(reservation.diningRewardData)) {
            2131887490
        } else {
            2131887487
        }
    }

    @StringRes
    fun getMessageText(reservation: Reservation): Int =
        if (isHyperWalletDiningReward(reservation.diningRewardData)) {
            ReservationStringResolver.getHyperwalletCancellationText(reservation)
        } else {
            ReservationStringResolver.getGiftsCancellationText(reservation)
        }

    fun showBookAgainButton(reservation: Reservation): Boolean =
        !isHyperWalletDiningReward(reservation.diningRewardData)

    /**
     * A null reward, null inner data or any card type other than HYPERWALLET gives false. Such
     * reservations get the gifts title and message and show the book-again button.
     */
    fun isHyperWalletDiningReward(diningReward: DiningRewardData?) =
        diningReward?.data?.cardType == DiningRewardCardType.HYPERWALLET
}
