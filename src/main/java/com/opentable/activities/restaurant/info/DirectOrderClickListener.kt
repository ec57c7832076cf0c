package com.opentable.activities.restaurant.info

import android.content.Context
import android.view.View

import com.opentable.utils.launchBrowserUrl

/**
 * A click listener for the direct order button that opens the order URL in a browser
 */
class DirectOrderClickListener(
    private val safeContext: Context,
    private val fragment: RestaurantInfoFragment,
    private val url: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The presenter is told before the browser opens.
        fragment.presenter.orderOnlineLaunched()
        launchBrowserUrl(url, safeContext)
    }
}
