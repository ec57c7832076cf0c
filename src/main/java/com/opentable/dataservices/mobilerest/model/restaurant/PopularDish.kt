package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.opentable.dataservices.mobilerest.model.Review
import kotlinx.android.parcel.Parcelize

/** A dish that diners mention in their reviews, with its photos and the reviews that mention it. */
@Parcelize
data class PopularDish(
    @SerializedName("name") val name: String? = null,
    @SerializedName("reviewMentionsCount") val reviewMentionsCount: Int = 0,
    @SerializedName("photos") val photos: List<Photo>? = null,
    @SerializedName("reviews") val reviews: List<Review>? = null
) : Parcelable
