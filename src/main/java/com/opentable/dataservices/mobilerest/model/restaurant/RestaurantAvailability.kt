package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.Offer
import com.opentable.dataservices.mobilerest.model.PriceBand
import com.opentable.dataservices.mobilerest.model.ReviewStatistics
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.models.RestaurantType
import com.opentable.takeout.dto.TakeoutMenuDto
import kotlinx.android.parcel.Parcelize

/**
 * A restaurant's profile with its availability at the requested time, as the profile, experience
 * and premium access screens load it.
 */
@Parcelize
data class RestaurantAvailability(
    var id: Int = 0,
    var name: String? = null,
    var type: RestaurantType? = null,
    var line1: String? = null,
    var city: String? = null,
    var state: String? = null,
    var postalCode: String? = null,
    var neighborhoodName: String? = null,
    var metroId: Int = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var phone: String? = null,
    var countryCode: String? = null,
    var currencyCode: String? = null,
    var profilePhoto: String? = null,
    var priceBand: PriceBand? = null,
    var reviews: ReviewStatistics? = null,
    var offers: List<Offer>? = null,
    var diningAreas: List<DiningArea>? = null,
    var tableAttributes: List<TableAttribute>? = null,
    var defaultAreaId: String? = null,
    var campaignId: String? = null,
    var availabilityToken: String? = null,
    var donateUrl: String? = null,
    var giftsUrl: String? = null,
    var menuUrl: String? = null,
    var hasMenu: Boolean = false,
    var isUserFavorite: Boolean = false,
    var isWaitlistOnly: Boolean = false,
    var isTakeoutEnabled: Boolean = false,
    var onlineWaitlistEnabled: Boolean = false,
    var takeoutMenuPreview: List<TakeoutMenuDto>? = null,
    var availabilityAlerts: List<AvailabilityAlertDto>? = null,
    var availability: AvailabilityResult? = null,
    /** Where the diner came to this restaurant from; set on the device, not by the server. */
    var restaurantSource: RestaurantSource? = null
) : Parcelable {

    fun hasOnlineWaitlistEnabled(): Boolean = onlineWaitlistEnabled

    /** The menu tab shows when the restaurant has a menu of its own or a link to one. */
    fun willShowMenu(): Boolean = hasMenu || !menuUrl.isNullOrEmpty()
}
