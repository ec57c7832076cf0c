/*
 * Supplies the picker's contacts by handing back the repository's fetchContacts Single as is, with
 * no mapping, caching or threading.
 */
package com.opentable.contactpicker

import com.opentable.contactpicker.data.Contact
import com.opentable.contactpicker.data.ContactRepository

import io.reactivex.Single

class ContactPickerInteractor(private val contactRepository: ContactRepository) : ContactPickerContract.Interactor {
    override fun getContacts(): Single<List<Contact>> = contactRepository.fetchContacts()
}
