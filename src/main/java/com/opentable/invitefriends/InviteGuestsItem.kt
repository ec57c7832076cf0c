/*
 * One cell in the invite guest list; a null guest means an empty slot.
 */
package com.opentable.invitefriends

interface InviteGuestsItem {
    fun getGuestItem(): Guest?
}
