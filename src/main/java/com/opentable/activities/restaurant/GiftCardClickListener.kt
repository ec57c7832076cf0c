/*
 * Click handler that passes its stored gift card URL to the profile activity to open, whichever
 * view was clicked.
 */
package com.opentable.activities.restaurant

import android.view.View
import android.widget.TextView

internal class GiftCardClickListener(val giftsUrl: String,
                                     val activity: RestaurantProfileActivity,
                                     val buyGiftCardButton: TextView) :
        View.OnClickListener {

    override fun onClick(view: View) {
        activity.launchGiftsLink(giftsUrl)
    }
}
