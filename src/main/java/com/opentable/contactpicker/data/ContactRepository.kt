package com.opentable.contactpicker.data

import io.reactivex.Single

/** Where the picker's contacts come from. */
interface ContactRepository {
    fun fetchContacts(): Single<List<Contact>>
}
