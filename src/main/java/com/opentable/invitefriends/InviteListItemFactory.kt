/*
 * Builds the ordered row list for the invite-friends screen from one reservation, tagging each row
 * by guest state, with the two type constants as view-type ids for an adapter.
 */
package com.opentable.invitefriends

import com.opentable.models.Reservation
import java.util.LinkedList

object InviteListItemFactory {
    const val INVITE_FRIEND_GUEST_ITEM_TYPE = 0
    const val INVITE_FRIEND_PLACEHOLDER_TYPE = 1

    // Hosts first, then accepted guests, then declined guests; remaining seats become empty placeholders.
    fun generateInviteFriendsList(reservation: Reservation): List<InviteGuestsItem> {
        val resultList = LinkedList<InviteGuestsItem>()
        val guests = reservation.invitation?.guests ?: ArrayList()
        guests.filter { it.isHost == true }.forEach {
            resultList.add(InviteGuestsGuestItem(it))
        }
        guests.filter { it.accepted == true && it.isHost == false }.forEach {
            resultList.add(InviteGuestsGuestItem(it))
        }
        // Computed before declined guests are added, so declined rows never use up a seat; e.g.
        // party size 4 with 1 host and 1 accepted guest leaves 2 placeholders, and a negative
        // result makes repeat add none.
        val emptySpots = reservation.partySize - resultList.size
        guests.filter { it.accepted == false}.forEach {
            resultList.add(InviteGuestsGuestItem(it))
        }

        kotlin.repeat(emptySpots) {
            resultList.add(EmptyGuestItem())
        }
        return resultList
    }
}
