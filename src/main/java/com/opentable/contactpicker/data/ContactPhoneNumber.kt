package com.opentable.contactpicker.data

/** A contact's phone number; type 0 home, 1 mobile, 2 work, -1 other. */
interface ContactPhoneNumber {
    val number: String?
    val countryId: String?
    val type: Int
}
