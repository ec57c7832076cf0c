/*
 * Parcelable, Gson-mapped data for one category card; every field is nullable. The presenter
 * copies `id` into the query's categoryId, passes `name` on as the title, and sends
 * `trackingValue` to analytics.
 */
package com.opentable.search.categories

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.opentable.dataservices.mobilerest.model.restaurant.PhotoReference
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchCategory(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("trackingValue")
        val trackingValue: String? = null,
        @SerializedName("image")
        val image: List<PhotoReference>? = null
) : Parcelable
