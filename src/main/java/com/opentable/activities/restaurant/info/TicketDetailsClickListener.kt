package com.opentable.activities.restaurant.info

import android.view.View

import com.opentable.dataservices.mobilerest.model.TicketDetails

/**
 * A click listener for the ticket details view
 * @param details ticket details passed on to the presenter when clicked
 */
class TicketDetailsClickListener(
    private val details: TicketDetails,
    private val fragment: RestaurantInfoFragment
) : View.OnClickListener {

    /**
     * The clicked view is ignored; the details given at construction are always passed on.
     */
    override fun onClick(view: View) {
        fragment.presenter.ticketDetailsClicked(details)
    }
}
