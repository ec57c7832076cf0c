package com.opentable.models

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.models.optins.ThirdPartyProvider
import kotlinx.android.parcel.Parcelize

/**
 * A restaurant as the booking, reservation and profile screens show it: where it is, how to reach
 * it, how it takes bookings and the messages it shows.
 */
@Parcelize
data class Restaurant(
    var id: Int = 0,
    var name: String? = null,
    var type: RestaurantType? = null,
    var address: String? = null,
    var city: String? = null,
    var state: String? = null,
    var postalCode: String? = null,
    var neighborhoodName: String? = null,
    var metroId: Int = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var phone: String? = null,
    var phoneFormatted: String? = null,
    var description: String? = null,
    var hoursOfOperation: String? = null,
    var parking: String? = null,
    var url: String? = null,
    var imageLink: String? = null,
    var profilePhoto: String? = null,
    var menuUrl: String? = null,
    var hasMenu: Boolean = false,
    var countryCode: String? = null,
    var isoCountryCode: String? = null,
    var currencyCode: String? = null,
    var availabilityToken: String? = null,
    var termsAndConditions: TermsAndConditions? = null,
    var accessRule: AccessRule? = null,
    var isPremiumRestaurant: Boolean = false,
    var isPromoted: Boolean = false,
    var isGroceryStore: Boolean = false,
    var isPaymentsEnabled: Boolean = false,
    var restRef: Boolean = false,
    var prioritySeating: Boolean = false,
    var defaultAreaId: String? = null,
    var defaultDiningAreaHasOutdoor: Boolean = false,
    var diningAreas: List<DiningArea>? = null,
    var tableAttributes: List<TableAttribute>? = null,
    var bookingStatistics: BookingStatistics? = null,
    var customDayMessages: List<CustomDayMessage>? = null,
    var customMessagesRefresh: Map<String, CustomMessage>? = null,
    /** The offers and experiences the restaurant's slots can be booked with. */
    var offers: List<RestaurantOffer>? = null,
    var errorId: Int = 0,
    /** Where the diner came to this restaurant from; set on the device, not by the server. */
    var restaurantSource: RestaurantSource? = null,
    var suppressDinerGeneratedContent: Boolean = false,
    var thirdPartyProvider: ThirdPartyProvider? = null,
    var safetyFeatures: List<SafetyFeature>? = null,
    /** The restaurant's time zone id (e.g. "America/Chicago"), when the server names it. */
    var timeZoneId: String? = null
) : Parcelable {

    /** The restaurant's time zone, for showing its times as local to it; null when not known. */
    val timezone: java.util.TimeZone?
        get() = timeZoneId?.let { java.util.TimeZone.getTimeZone(it) }

    /**
     * Keys of the restaurant's custom messages; the key is the value that the server sends.
     */
    enum class CustomMessageType(val value: String) {
        Confirmation("Confirmation"),
        DetailsMessage("DetailsMessage"),
        CreditCardPrefixMessage("CreditCardPrefixMessage"),
        CreditCardSuffixMessage("CreditCardSuffixMessage");

        override fun toString(): String = value
    }

    fun getCustomMessage(type: CustomMessageType): String? = customMessagesRefresh?.get(type.value)?.message

    /** The phone number with only the characters a dialler takes. */
    val dialablePhoneNumber: String?
        get() = phone?.filter { it.isDigit() || it == '+' }

    fun hasValidGeoCoordinates(): Boolean =
        latitude in -90.0..90.0 && longitude in -180.0..180.0 && !(latitude == 0.0 && longitude == 0.0)

    /** Where the restaurant is, for a map marker. */
    val location: LatLng
        get() = LatLng(latitude, longitude)

    /** Shows the restaurant on a map app, labelled with its name. */
    val mapIntent: Intent
        get() = Intent(Intent.ACTION_VIEW,
            Uri.parse("geo:0,0?q=$latitude,$longitude(${Uri.encode(name ?: "")})"))

    /** Asks a map app for directions to the restaurant. */
    val directionsIntent: Intent
        get() = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$latitude,$longitude"))

    /**
     * A restaurant that is only listed for reference takes bookings only through its own
     * reference attribution.
     */
    fun isBookable(restRefId: String?): Boolean = !restRef || !restRefId.isNullOrEmpty()

    /** The restaurant's offer with this id, if it has one. */
    fun getOffer(offerId: String?): RestaurantOffer? = offers?.firstOrNull { it.id.toString() == offerId }

    fun usesPrioritySeating(): Boolean = prioritySeating

    fun usesSuppressDinerGeneratedContent(): Boolean = suppressDinerGeneratedContent
}
