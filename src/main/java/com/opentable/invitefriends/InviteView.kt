/*
 * Contract the invite-friends presenter drives to show a reservation's invitation, guest list,
 * restaurant, invite button and loading or empty states, keeping Android views behind this
 * interface.
 */
package com.opentable.invitefriends

import android.view.View
import com.opentable.models.Reservation
import com.opentable.models.Restaurant

interface InviteView {

    fun setOnInviteClickListener(listener: View.OnClickListener)
    fun setInvite(reservation: Reservation)
    fun setRestaurant(restaurant: Restaurant?)
    fun updateGuestList(updatedReservation: Reservation)
    fun showInviteFriendsButton(show: Boolean)
    fun showEmptyState()
    fun showLoadingIndicator()
    fun hideLoadingIndicator()
    /**
     * Takes an Android View visibility constant such as View.VISIBLE or View.GONE.
     */
    fun setVisibility(visibilityInt: Int)
    fun hide()

}
