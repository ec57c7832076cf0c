package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * An experience listed in a restaurant's availability: its id and first bookable days; the profile
 * fills [experience] from the restaurant's matching offer.
 */
@Parcelize
data class InlineExperienceItemDto(
    @SerializedName("experienceId") val experienceId: Int = 0,
    @SerializedName("firstAvailableDates") val firstAvailableDates: List<Date>? = null,
    var experience: ExperienceItemDto? = null
) : Parcelable

/** The experiences of an availability answer. */
@Parcelize
data class InlineExperienceListDto(
    @SerializedName("results") val results: List<InlineExperienceItemDto>? = null
) : Parcelable
