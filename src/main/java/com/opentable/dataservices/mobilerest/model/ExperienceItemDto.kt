/*
 * Models an experience as Gson reads it, together with the restaurant that hosts it, and both
 * types are Parcelable so they can pass between screens. The id is held as a string, and a second
 * constructor takes an Int id and converts it, so callers with a numeric id get the same shape as
 * an object read from JSON. Every primary-constructor parameter has a default, so a caller may
 * leave any of them out.
 */
package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.opentable.models.RestaurantOffer
import kotlinx.android.parcel.Parcelize

/** An experience a restaurant offers (a tasting menu, a class), with the days it can be booked. */
@Parcelize
data class ExperienceItemDto(
    @SerializedName("availabilities") val availabilities: ArrayList<ExperienceAvailability>? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("experienceVersionId") val experienceVersionId: Int? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("pricePerCover") val pricePerCover: RestaurantOffer.PricePerCover? = null,
    @SerializedName("host") val host: ExperienceHost? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: String? = null
) : Parcelable {
    /**
     * Converts the Int id with toString, so an id of 42 is stored as "42". This overload has no
     * defaults, so every argument must be passed, and it can coexist with the primary constructor
     * only because the id's type differs.
     */
    constructor(
        availabilities: ArrayList<ExperienceAvailability>?, description: String?, experienceVersionId: Int?,
        id: Int, pricePerCover: RestaurantOffer.PricePerCover?, host: ExperienceHost?, name: String?, type: String?
    ) : this(availabilities, description, experienceVersionId, id.toString(), pricePerCover, host, name, type)
}

/** The restaurant that hosts an experience. */
@Parcelize
data class ExperienceHost(
    @SerializedName("availabilityToken") val availabilityToken: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("cuisine") val cuisine: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("line1") val line1: String? = null,
    @SerializedName("line2") val line2: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("neighborhoodId") val neighborhoodId: String? = null,
    @SerializedName("neighborhoodName") val neighborhoodName: String? = null,
    @SerializedName("isPremium") val isPremium: Boolean = false,
    @SerializedName("photoCount") val photoCount: Int = 0,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("isPrivateDining") val isPrivateDining: Boolean = false,
    @SerializedName("profilePhoto") val profilePhoto: String? = null,
    @SerializedName("state") val state: String? = null
) : Parcelable
