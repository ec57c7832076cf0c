package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Asks for the availability of restaurants at a time (dateTime, local time to the minute) for a
 * party size.
 */
@Parcelize
data class AvailabilityRequest(
    var requestDateMessages: Boolean = false,
    var isIncentedSearch: Boolean = false,
    var partySize: Int = 0,
    var dateTime: String? = null,
    var rids: ArrayList<String>? = null,
    var attribution: PartnerAttribution? = null,
    var requestTicketed: Boolean = false,
    var availabilityToken: String? = null,
    var experienceId: Int? = null,
    var includeNextAvailable: Boolean = false,
    var isRequestAttributeTables: Boolean = false,
    var restRef: String? = null
) : Parcelable {

    /** dateTime as a Date; null when it is not set or not in the request's format. */
    @IgnoredOnParcel
    var dateTimeValue: Date?
        get() = try {
            dateTime?.let { SimpleDateFormat(FORMAT, Locale.US).parse(it) }
        } catch (e: ParseException) {
            null
        }
        set(value) {
            dateTime = value?.let { SimpleDateFormat(FORMAT, Locale.US).format(it) }
        }

    companion object {
        private const val FORMAT = "yyyy-MM-dd'T'HH:mm"
    }
}
