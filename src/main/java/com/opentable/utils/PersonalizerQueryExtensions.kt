package com.opentable.utils

import android.os.Parcel
import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.global.GlobalState

/** Copies the shared date, time, party size and location into the query. */
fun GlobalState.updatePersonalizerQuery(query: PersonalizerQuery) {
    query.covers = covers
    query.setSearchTime(searchTime, isUserSetTime)
    query.searchLocation = location
}

/** The same, for callers that hand both in. */
@JvmName("updatePersonalizerQueryFrom")
fun updatePersonalizerQuery(state: GlobalState, query: PersonalizerQuery) = state.updatePersonalizerQuery(query)

/** A copy that shares nothing with the original, made by writing it to a Parcel and reading it back. */
@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> T.deepClone(): T {
    val parcel = Parcel.obtain()
    try {
        parcel.writeParcelable(this, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable<T>(javaClass.classLoader) as T
    } finally {
        parcel.recycle()
    }
}
