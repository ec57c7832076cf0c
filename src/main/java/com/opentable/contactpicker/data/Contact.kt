package com.opentable.contactpicker.data

/** One person the picker lists: a name with one way to reach them (a phone number or an e-mail). */
interface Contact {
    val phoneNumber: ContactPhoneNumber?
    val email: String?
    val name: String?
}
