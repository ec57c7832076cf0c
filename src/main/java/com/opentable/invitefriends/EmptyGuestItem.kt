/*
 * Placeholder list entry with no guest, so getGuestItem always returns null.
 */
package com.opentable.invitefriends

class EmptyGuestItem : InviteGuestsItem {
    override fun getGuestItem(): Guest? {
        return null
    }
}
