package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.PriceBand
import com.opentable.activities.restaurant.info.FeedbackType
import com.opentable.dataservices.mobilerest.model.PointRewardPolicy
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.models.RestaurantOffer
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
    var reviews: Reviews? = null,
    var offers: List<RestaurantOffer>? = null,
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
    var restaurantSource: RestaurantSource? = null,
    var country: String? = null,
    var neighborhoodId: Int = 0,
    var pointRewardPolicy: PointRewardPolicy? = null,
    /** True while the waitlist takes remote parties (within its cutoff time). */
    var isWithinWaitlistCutoff: Boolean = false,
    /** The restaurant's messages, by the reason they explain (e.g. why the waitlist is closed). */
    var customMessages: Map<String, String>? = null,
    /** The restaurant's photos. */
    var sightings: ArrayList<Photo>? = null,
    var photoCount: Int = 0,
    /** The kinds of photos the restaurant has (food, drinks, interior...). */
    var photoCategories: List<String>? = null,
    var popularDishes: ArrayList<PopularDish>? = null,
    var tags: List<String>? = null,
    var directDelivery: DirectDelivery? = null,
    var deliveryPartners: List<DeliveryPartner>? = null,
    var safetyFeatures: List<String>? = null,
    var isGroceryStore: Boolean = false,
    /** The restaurant's page on the web, shared with its link. */
    var nonNaturalUrl: String? = null,
    /** The signed-in diner's vote on this restaurant. */
    var userFeedback: FeedbackType? = null
) : Parcelable {

    fun withinWaitlistCutoff(): Boolean = isWithinWaitlistCutoff

    /** The restaurant's own message for the reason, if it has one. */
    fun getRestaurantCustomMessage(reason: String?): String? = reason?.let { customMessages?.get(it) }

    /** The dishes diners mention, as tags. */
    fun getDishTags(): List<PopularDish>? = popularDishes

    fun hasOnlineWaitlistEnabled(): Boolean = onlineWaitlistEnabled

    /** The menu tab shows when the restaurant has a menu of its own or a link to one. */
    fun willShowMenu(): Boolean = hasMenu || !menuUrl.isNullOrEmpty()
}
