package com.opentable.helpers

import com.opentable.R
import com.opentable.contactpicker.data.Contact
import com.opentable.invitefriends.Guest
import com.opentable.invitefriends.Invite

/**
 * How people's names are shown: initials for badges, the name a guest is greeted by, the signed-in
 * diner's own name and the list of guests who accepted an invitation. Japanese names read family
 * name first.
 */
class PersonNameHelper(
    private val countryHelper: CountryHelper,
    private val resourceHelper: ResourceHelperWrapper,
    private val strings: StringsWrapper
) {

    fun getInitials(contact: Contact): String {
        val parts = contact.name?.trim()?.split(Regex("\\s+"))?.filter { !strings.isEmpty(it) } ?: emptyList()
        return initials(parts.firstOrNull(), if (parts.size > 1) parts.last() else null)
    }

    fun getInitials(guest: Guest): String = initials(guest.firstName, guest.lastName)

    /** The name a guest is called by: the given name, or the family name in Japan. */
    fun getGreetingName(guest: Guest?): String {
        val name = if (countryHelper.isJapanese) guest?.lastName else guest?.firstName
        return if (strings.isEmpty(name)) fullName(guest?.firstName, guest?.lastName) else name!!
    }

    fun getCurrentUserName(): String {
        val user = UserDetailManager.get().user
        return fullName(user.firstName, user.lastName)
    }

    /** The guests (not the host) who accepted, by the names they are greeted by; null when none has. */
    fun getGuestList(invite: Invite): String? {
        val names = invite.guests.orEmpty()
            .filter { it.accepted == true && it.isHost != true }
            .map { getGreetingName(it) }
            .filter { !strings.isEmpty(it) }
        return if (names.isEmpty()) null else names.joinToString(", ")
    }

    private fun initials(first: String?, last: String?): String {
        val firstInitial = first?.trim()?.take(1).orEmpty()
        val lastInitial = last?.trim()?.take(1).orEmpty()
        return if (countryHelper.isJapanese) lastInitial + firstInitial else firstInitial + lastInitial
    }

    private fun fullName(first: String?, last: String?): String {
        val given = first.orEmpty()
        val family = last.orEmpty()
        if (strings.isEmpty(given) || strings.isEmpty(family)) {
            return (given + family).trim()
        }
        return if (countryHelper.isJapanese) {
            resourceHelper.getString(R.string.format_full_name, family, given)
        } else {
            resourceHelper.getString(R.string.format_full_name, given, family)
        }
    }
}
