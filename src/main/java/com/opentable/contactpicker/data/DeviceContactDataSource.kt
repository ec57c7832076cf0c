/*
 * Queries the contacts provider's Data table and turns rows into DeviceContacts. fetchContacts
 * opens a cursor, puts it on the first row and hands it to fetchContactsFromContactInfo. That
 * method walks the rows and builds a phone or email contact from each row's MIME type. The Cursor
 * extensions read columns by name.
 */
package com.opentable.contactpicker.data

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import java.io.IOException
import java.util.UUID

class DeviceContactDataSource(
    private val app: Application
) {
    companion object {
        const val NAME = "DeviceContactDataSource"
        /**
         * MIMETYPE is one column shared by every data kind, so reading it through Email gives the
         * kind of each row.
         */
        private val PROJECTION = arrayOf(
            CommonDataKinds.Contactables.CONTACT_ID,
            CommonDataKinds.Contactables.DISPLAY_NAME,
            CommonDataKinds.Phone.NORMALIZED_NUMBER,
            CommonDataKinds.Email.STARRED,
            CommonDataKinds.Email.PHOTO_URI,
            CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
            CommonDataKinds.Email.MIMETYPE,
            CommonDataKinds.Phone.IN_VISIBLE_GROUP,
            CommonDataKinds.Phone.NUMBER,
            CommonDataKinds.Phone.TYPE,
            CommonDataKinds.Phone.LABEL)
    }

    @Throws(IOException::class)
    fun fetchContacts(): List<Contact> {
        val contentUri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "")
        val cursor = app.contentResolver.query(contentUri, PROJECTION, null, null, null)
        // The loop below checks isAfterLast before moving, so the cursor must already sit on the
        // first row; an empty cursor reports isAfterLast and yields no contacts.
        cursor?.moveToFirst()

        // use closes the cursor even if reading throws; a null cursor from query gives an empty
        // list.
        return cursor?.use {
            fetchContactsFromContactInfo(cursor)
                .filter { it.email.isNullOrEmpty() }
        } ?: emptyList()
    }

    fun fetchContactsFromContactInfo(cursor: Cursor): List<Contact> {
        val contacts = mutableListOf<Contact>()
        while (!cursor.isAfterLast) {
            val contactID = cursor.getString(CommonDataKinds.Contactables.CONTACT_ID)
            val mimeType = cursor.getString(CommonDataKinds.Contactables.MIMETYPE)
            if (!contactID.isNullOrBlank()) {
                val displayName = cursor.getString(CommonDataKinds.Contactables.DISPLAY_NAME)

                // Each row gets a fresh random id, so a person with two numbers becomes two
                // contacts, and ids change between fetches.
                val guid = UUID.randomUUID().toString()
                val contactToAdd = when (mimeType) {
                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> getContact(
                        id = guid,
                        name = displayName,
                        phoneNumber = cursor.mapPhoneNumber()
                    )
                    CommonDataKinds.Email.CONTENT_ITEM_TYPE -> getContact(
                        id = guid,
                        name = displayName,
                        email = cursor.getString(CommonDataKinds.Email.ADDRESS)
                    )
                    else -> null
                }

                contactToAdd?.let { contacts.add(it) }
            }
            cursor.moveToNext()
        }

        return contacts
    }

    fun getContact(
        id: String,
        name: String? = null,
        phoneNumber: DevicePhoneNumber? = null,
        email: String? = null
    ): Contact = DeviceContact(id, phoneNumber, email, name)

    fun Cursor.mapPhoneNumber(): DevicePhoneNumber {
        val rawPhoneNumber = getString(CommonDataKinds.Phone.NUMBER)
        val normalizedPhoneNumber = getString(CommonDataKinds.Phone.NORMALIZED_NUMBER)
        val type = getInt(CommonDataKinds.Phone.TYPE)

        // Prefers the normalized number, then strips all but digits and plus: "+1 (555) 010-2000"
        // becomes "+15550102000".
        return DevicePhoneNumber(
            (normalizedPhoneNumber ?: rawPhoneNumber)?.replace("[^0-9+]".toRegex(), ""),
            type = when (type) {
                CommonDataKinds.Phone.TYPE_MOBILE -> 0
                CommonDataKinds.Phone.TYPE_HOME -> 1
                CommonDataKinds.Phone.TYPE_WORK -> 2
                else -> -1
            }
        )
    }

    /**
     * A column missing from the cursor gives 0 here and null in getString, instead of throwing.
     */
    fun Cursor.getInt(columnName: String): Int {
        val index = this.getColumnIndex(columnName)
        return if (index == -1) 0 else getInt(index)
    }

    fun Cursor.getString(columnName: String): String? {
        val index = this.getColumnIndex(columnName)
        return if (index == -1) null else getString(index)
    }
}
