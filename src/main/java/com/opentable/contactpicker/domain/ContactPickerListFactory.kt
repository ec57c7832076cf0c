/*
 * Builds picker rows from contacts, marking where a new first-letter section starts, cycling
 * profile colors and flagging selected rows.
 */
package com.opentable.contactpicker.domain

import com.opentable.contactpicker.R
import com.opentable.contactpicker.data.Contact
import java.util.Locale

class ContactPickerListFactory {
    companion object {
        private val PROFILE_COLORS = arrayOf(
            R.color.pumpkin,
            R.color.plum,
            R.color.mustard,
            R.color.ice_cream
        )

        fun generateListWithHeaders(
            contacts: List<Contact>,
            selectedContacts: Map<Int, Contact>? = null
        ): MutableList<ContactPickerListItem> {
            val pickerList = mutableListOf<ContactPickerListItem>()
            var activeSection: String? = null

            contacts.forEachIndexed { index, contact ->
                val newSection = contact.name?.take(1)
                // A header starts when no section is active or the first letter differs, ignoring
                // case. For "anna", "Ben", "bob", the first two show headers and "bob" stays under
                // B. A nameless contact sets the section to null, so the next contact always
                // starts a header.
                val isNewHeader = activeSection.isNullOrEmpty() ||
                        !newSection.equals(
                            activeSection,
                            ignoreCase = true
                        )

                if (isNewHeader) {
                    activeSection = newSection?.uppercase(Locale.getDefault())
                }

                pickerList.add(
                    ContactPickerListItem(
                        showHeader = isNewHeader,
                        sectionHeader = activeSection,
                        contact = contact,
                        profileColor = PROFILE_COLORS[index % PROFILE_COLORS.size],
                        selected = selectedContacts?.get(index) != null
                    )
                )
            }

            return pickerList
        }
    }
}
