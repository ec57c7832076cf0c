/*
 * List entry wrapping a real guest, which getGuestItem returns unchanged.
 */
package com.opentable.invitefriends

class InviteGuestsGuestItem(val guest: Guest) : InviteGuestsItem {
    override fun getGuestItem(): Guest? {
        return guest
    }
}
