package com.opentable.contactpicker

import com.opentable.contactpicker.data.Contact
import com.opentable.contactpicker.domain.ContactPickerListItem
import io.reactivex.Single

/** The contact picker's screen, its data and what the picker is opened for. */
interface ContactPickerContract {

    /** What the picked contacts are for; passed to the picker under ContactPickerActivity.EXTRA_MODE. */
    enum class Mode {
        INVITE_GUESTS
    }

    interface View {
        fun showContacts(contacts: List<ContactPickerListItem>)
        fun showSelectedContacts(contacts: List<ContactPickerListItem>)
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun updateContact(position: Int, updatedContact: ContactPickerListItem, refresh: Boolean)
        fun removeSelected(position: Int)
        fun addSelected(position: Int, contact: ContactPickerListItem)
    }

    interface Interactor {
        fun getContacts(): Single<List<Contact>>
    }
}
