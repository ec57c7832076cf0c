/*
 * Click handler that hands its fixed donation URL to the profile activity to open, whichever view
 * was clicked.
 */
package com.opentable.activities.restaurant

import android.view.View
import android.widget.TextView

internal class DonatePointsClickListener(val donateUrl: String,
                                         val activity: RestaurantProfileActivity,
                                         val donatePointsButton: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.launchDonatePointsLink(donateUrl)
    }
}
