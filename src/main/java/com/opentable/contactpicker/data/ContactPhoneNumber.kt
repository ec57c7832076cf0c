package com.opentable.contactpicker.data

/** A contact's phone number; type 0 mobile, 1 home, 2 work, -1 other. */
interface ContactPhoneNumber {
    val number: String?
    val countryId: String?
    val type: Int
}
