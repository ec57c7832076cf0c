/*
 * Fills one party-member cell from an InviteGuestsItem: a photo or initials, a response status and
 * a name, each chosen from the guest's flags. A null guest, as from an empty item, falls to the
 * no-data branches, which show the status and name placeholders instead of text. Because
 * RecyclerView reuses holders, every branch sets the visibility of both views it toggles, so
 * nothing from an earlier bind stays on screen.
 */
package com.opentable.invitefriends

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.helpers.PersonNameHelper
import com.opentable.helpers.ProfileColorHelper
import com.opentable.otkit.widget.CircularTextView
import com.opentable.views.RoundedNetworkImageView

import java.util.Locale

class InviteGuestsViewHolder(root: View, private val nameHelper: PersonNameHelper) : RecyclerView.ViewHolder(root) {

    /**
     * getGuestItem is read once for each part, and each setter handles a null guest on its own.
     */
    fun bind(guest: InviteGuestsItem) {
        setGuestPhoto(guest.getGuestItem())
        setGuestStatus(guest.getGuestItem())
        setGuestName(guest.getGuestItem())
    }

    fun setGuestPhoto(guest: Guest?) {
        // Hosts get an initials circle in place of the network photo, coloured by
        // ProfileColorHelper with no per-guest seed.
        if (guest?.isHost == true) {
            val initialsView = itemView.findViewById<CircularTextView>(R.id.party_member_initials_photo)
            initialsView.visibility = View.VISIBLE
            val hostNetworkImageView = itemView.findViewById<RoundedNetworkImageView>(R.id.party_member_photo)
            hostNetworkImageView.visibility = View.GONE
            val initials = nameHelper.getInitials(guest)
            initialsView.setSolidColor(ProfileColorHelper.getColor(itemView.context))
            // Initials are upper-cased with the device's default locale.
            initialsView.text = initials.toUpperCase(Locale.getDefault())

        } else {
            val initialsView = itemView.findViewById<CircularTextView>(R.id.party_member_initials_photo)
            initialsView.visibility = View.GONE
            // The colour is seeded by the guest's hash code, or by 0 when there is no guest,
            // although the initials view is hidden in this branch.
            initialsView.setSolidColor(ProfileColorHelper.getColor(itemView.context, guest?.hashCode() ?: 0))
            val guestNetworkImageView = itemView.findViewById<RoundedNetworkImageView>(R.id.party_member_photo)
            guestNetworkImageView.visibility = View.VISIBLE
        }
    }

    fun setGuestStatus(guest: Guest?) {
        // guest?.accepted makes this null when there is no guest, which leads to the no-response
        // branch.
        val status: Boolean? = guest?.accepted
        when {
            status == true -> {
                val statusView = itemView.findViewById<TextView>(R.id.party_member_status)
                statusView.visibility = View.VISIBLE
                // An accepted host is labelled as host, and the photo background is left alone
                // because setGuestPhoto hides that photo for hosts.
                if (guest?.isHost == true) {
                    statusView.setText(R.string.host)
                } else {
                    itemView.findViewById<RoundedNetworkImageView>(R.id.party_member_photo).setBackgroundResource(R.drawable.guest_accepted_rounded_corner)
                    statusView.setText(R.string.accepted)
                }
                val statusPlaceholder = itemView.findViewById<FrameLayout>(R.id.party_member_status_placeholder)
                statusPlaceholder.visibility = View.GONE
            }
            // Declined guests get the declined border and label, whether or not they are the host.
            status == false -> {
                val statusView = itemView.findViewById<TextView>(R.id.party_member_status)
                statusView.visibility = View.VISIBLE
                itemView.findViewById<RoundedNetworkImageView>(R.id.party_member_photo).setBackgroundResource(R.drawable.guest_declined_rounded_corner)
                statusView.setText(R.string.declined)
                val statusPlaceholder = itemView.findViewById<FrameLayout>(R.id.party_member_status_placeholder)
                statusPlaceholder.visibility = View.GONE
            }
            // With no answer, the status text is hidden and its placeholder is shown, together
            // with the no-response border.
            status == null -> {
                val statusView = itemView.findViewById<TextView>(R.id.party_member_status)
                statusView.visibility = View.GONE
                itemView.findViewById<RoundedNetworkImageView>(R.id.party_member_photo).setBackgroundResource(R.drawable.guest_no_response_rounded_corner)
                val statusPlaceholder = itemView.findViewById<FrameLayout>(R.id.party_member_status_placeholder)
                statusPlaceholder.visibility = View.VISIBLE
            }
        }
    }

    fun setGuestName(guest: Guest?) {
        // guest?.isCurrentUser makes this null when there is no guest, which leads to the
        // placeholder branch.
        val isCurrentUser = guest?.isCurrentUser
        when {
            // The current user's name comes from getCurrentUserName, not from the guest record.
            isCurrentUser == true -> {
                val currentUserNameTextView = itemView.findViewById<TextView>(R.id.party_member_name)
                currentUserNameTextView.text = nameHelper.getCurrentUserName()
                currentUserNameTextView.visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.party_member_name_placeholder).visibility = View.GONE
            }
            // Other guests are named by getGreetingName from their own record.
            isCurrentUser == false -> {
                val textView = itemView.findViewById<TextView>(R.id.party_member_name)
                textView.text = nameHelper.getGreetingName(guest)
                textView.visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.party_member_name_placeholder).visibility = View.GONE
            }
            // With no guest, the name text is hidden and its placeholder is shown.
            isCurrentUser == null -> {
                val currentUserNameTextView = itemView.findViewById<TextView>(R.id.party_member_name)
                currentUserNameTextView.visibility = View.GONE
                val displayNamePlaceholder = itemView.findViewById<FrameLayout>(R.id.party_member_name_placeholder)
                displayNamePlaceholder.visibility = View.VISIBLE
            }
        }
    }
}
