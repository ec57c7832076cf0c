/*
 * Parcelable, Gson-mapped section data holding a name and its list of categories, both nullable.
 */
package com.opentable.search.categories

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchCategorySection(
        @SerializedName("name")
        val name: String?,
        @SerializedName("categories")
        val categories: List<SearchCategory>?
) : Parcelable
