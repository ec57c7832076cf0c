package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One page of a search answer: the restaurants, how many there are in all and how many have
 * availability, and what the results can be refined by; the correlation id ties analytics to it.
 */
@Parcelize
data class SearchResult(
    var results: ArrayList<SearchAvailability>? = null,
    var total: Int = 0,
    var totalAvailable: Int = 0,
    var filters: Filter? = null,
    var correlationId: String? = null
) : Parcelable {

    /** Appends a following page to this one. */
    fun addResults(more: List<SearchAvailability>?) {
        if (more == null) return
        val current = results ?: ArrayList<SearchAvailability>().also { results = it }
        current.addAll(more)
    }
}
