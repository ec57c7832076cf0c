package com.opentable.dataservices.mobilerest.model.personalizer

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.opentable.OpenTableApplication
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.models.ParcelableBaseLocation
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A search: what (term, cuisine, tag, suggestion or collection), where, when and for how many, and which page
 * of results.
 */
@Parcelize
data class PersonalizerQuery(
    var term: String? = null,
    var covers: Int = 0,
    var dateTime: Date? = null,
    var isUserSetTime: Boolean = false,
    var searchLocation: ParcelableBaseLocation? = null,
    var isFavoritesSearch: Boolean = false,
    var primaryQuery: PersonalizerAutocompleteResult? = null,
    var cuisine: PersonalizerAutocompleteResult? = null,
    var attributeTag: PersonalizerAutocompleteResult? = null,
    var page: Int = 1,
    var rewardToken: String? = null,
    var modifiedByIntent: Boolean? = null,
    var categoryId: String? = null,
    var collection: RestaurantCollection? = null
) : Parcelable {

    fun setSearchTime(dateTime: Date?, userSetTime: Boolean) {
        this.dateTime = dateTime
        this.isUserSetTime = userSetTime
    }

    /** A result Intent that carries this query under "PersonalizerQuery". */
    fun bundleIntoIntent(): Intent = Intent().putExtra(EXTRA_KEY, this)

    /** A copy that shares nothing with this query, made by writing it to a Parcel and reading it back. */
    fun deepClone(): PersonalizerQuery {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(this, 0)
            parcel.setDataPosition(0)
            return parcel.readParcelable(PersonalizerQuery::class.java.classLoader)!!
        } finally {
            parcel.recycle()
        }
    }

    companion object {
        const val EXTRA_KEY = "PersonalizerQuery"

        /** A new query for the date, time, party size and place that the app holds now. */
        @JvmStatic
        val globalPersonalizerQuery: PersonalizerQuery
            get() {
                val state = OpenTableApplication.getGlobalDTPState().currentStateValue
                return PersonalizerQuery(
                    covers = state.covers,
                    dateTime = state.searchTime,
                    isUserSetTime = state.isUserSetTime,
                    searchLocation = state.location
                )
            }
    }
}
