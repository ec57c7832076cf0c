/*
 * Shows a reservation's party as a horizontal list of guest cells, with an invite button and a
 * loading spinner. setInvite must run first: it records the invite, party size and guest flag,
 * builds the adapter and attaches it to the recycler view. updateGuestList later refreshes the
 * same fields and swaps the list on that adapter; if setInvite never ran, the adapter is null and
 * the list is left untouched. The invite button shows only when the reservation is not a guest
 * invitation and fewer guests have accepted than the party size.
 */
package com.opentable.invitefriends

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.models.Reservation
import com.opentable.models.Restaurant

class InviteGuestsView : FrameLayout, InviteView {
    private var restaurant: Restaurant? = null
    private var partySize: Int = 0
    private var invite: Invite? = null
    /**
     * True for a guest invitation, which keeps the invite button hidden whatever else holds.
     */
    private var isGuest: Boolean = false
    /**
     * Null until setInvite runs; updateGuestList reaches it only through safe calls.
     */
    private var recyclerViewAdapter: InviteGuestsAdapter? = null

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.view_invite_guests, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.view_invite_guests, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.view_invite_guests, this)
    }

    override fun setOnInviteClickListener(listener: View.OnClickListener) {
        findViewById<Button>(R.id.invite_friends_button).setOnClickListener(listener)
    }

    /**
     * The argument can only narrow visibility: the button is visible when bool is true, the
     * reservation is not a guest invitation and more guests can still be invited.
     */
    override fun showInviteFriendsButton(bool: Boolean) {
        val shouldShow = !isGuest && canInviteMoreGuests()
        findViewById<Button>(R.id.invite_friends_button).visibility = if (bool && shouldShow) View.VISIBLE else View.GONE
    }

    override fun updateGuestList(updatedReservation: Reservation) {
        invite = updatedReservation.invitation
        partySize = updatedReservation.partySize
        isGuest = updatedReservation.isGuestInvitation
        // The list is rebuilt from the whole reservation, then handed to the existing adapter and
        // redrawn in full.
        val list = InviteListItemFactory.generateInviteFriendsList(updatedReservation)
        recyclerViewAdapter?.data = list
        recyclerViewAdapter?.notifyDataSetChanged()
        // Re-checked after the fields change, since a new acceptance can fill the party and hide
        // the button.
        checkForFullParty()
    }

    override fun setInvite(reservation: Reservation) {
        restaurant = reservation.restaurant
        invite = reservation.invitation
        partySize = reservation.partySize
        isGuest = reservation.isGuestInvitation
        if (isGuest) {
            showInviteFriendsButton(false)
        } else {
            showInviteFriendsButton(true)
            val inviteButton = findViewById<Button>(R.id.invite_friends_button)
            inviteButton.isEnabled = true
        }
        hideLoadingIndicator()
        val restaurantList = InviteListItemFactory.generateInviteFriendsList(reservation)
        recyclerViewAdapter = InviteGuestsAdapter(restaurantList)
        checkForFullParty()
        val recyclerView = findViewById<RecyclerView>(R.id.invite_friends_recycler_view)
        // Horizontal, non-reversed layout so party members sit side by side.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = recyclerViewAdapter
    }

    override fun setRestaurant(restaurant: Restaurant?) {
        this.restaurant = restaurant
    }

    override fun showLoadingIndicator() {
        findViewById<ProgressBar>(R.id.invite_friends_progress).visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        findViewById<ProgressBar>(R.id.invite_friends_progress).visibility = View.GONE
    }

    /**
     * The empty state only stops the spinner; the list and the button stay as they are.
     */
    override fun showEmptyState() {
        hideLoadingIndicator()
    }

    override fun hide() {
        findViewById<ConstraintLayout>(R.id.invite_friends_container).visibility = View.GONE
    }

    /**
     * Passes canInviteMoreGuests as the flag, so the button hides once the party is full, for
     * example 4 accepted in a party of 4.
     */
    fun checkForFullParty() {
        showInviteFriendsButton(canInviteMoreGuests())
    }

    /**
     * With no invite, anyone can be invited. Otherwise accepted guests are compared with the party
     * size: 3 accepted of 4 gives true, 4 of 4 gives false.
     */
    fun canInviteMoreGuests(): Boolean {
        return (invite == null) || (invite!!.countAcceptedGuests() < partySize)
    }
}
