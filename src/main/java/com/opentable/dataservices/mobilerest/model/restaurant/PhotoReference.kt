package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A photo named by its id and url, as search categories carry them.
 */
@Parcelize
data class PhotoReference(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("url")
        val url: String? = null
) : Parcelable
