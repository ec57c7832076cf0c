package com.opentable.data.adapter.mapper

import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerAutocompleteResult
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.models.CustomDayMessage
import com.opentable.models.Restaurant
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Turns the profile model (RestaurantAvailability) into the booking model (Restaurant) and back,
 * and the day messages of an availability answer into messages for that day.
 */
class RestaurantMapper @Inject constructor() {

    fun restaurantFrom(availability: RestaurantAvailability): Restaurant = Restaurant(
        id = availability.id,
        name = availability.name,
        type = availability.type,
        address = availability.line1,
        city = availability.city,
        state = availability.state,
        postalCode = availability.postalCode,
        neighborhoodName = availability.neighborhoodName,
        metroId = availability.metroId,
        latitude = availability.latitude,
        longitude = availability.longitude,
        phone = availability.phone,
        countryCode = availability.countryCode,
        currencyCode = availability.currencyCode,
        profilePhoto = availability.profilePhoto,
        menuUrl = availability.menuUrl,
        hasMenu = availability.hasMenu,
        availabilityToken = availability.availabilityToken,
        defaultAreaId = availability.defaultAreaId,
        diningAreas = availability.diningAreas,
        tableAttributes = availability.tableAttributes,
        offers = availability.offers,
        isoCountryCode = availability.countryCode,
        isGroceryStore = availability.isGroceryStore
    )

    fun availabilityFrom(restaurant: Restaurant): RestaurantAvailability = RestaurantAvailability(
        id = restaurant.id,
        name = restaurant.name,
        type = restaurant.type,
        line1 = restaurant.address,
        city = restaurant.city,
        state = restaurant.state,
        postalCode = restaurant.postalCode,
        neighborhoodName = restaurant.neighborhoodName,
        metroId = restaurant.metroId,
        latitude = restaurant.latitude,
        longitude = restaurant.longitude,
        phone = restaurant.phone,
        countryCode = restaurant.countryCode,
        currencyCode = restaurant.currencyCode,
        profilePhoto = restaurant.profilePhoto,
        menuUrl = restaurant.menuUrl,
        hasMenu = restaurant.hasMenu,
        availabilityToken = restaurant.availabilityToken,
        defaultAreaId = restaurant.defaultAreaId,
        diningAreas = restaurant.diningAreas
    )

    /** A restaurant picked from autocomplete: its id and name. */
    fun availabilityFrom(result: PersonalizerAutocompleteResult): RestaurantAvailability = RestaurantAvailability(
        id = result.id?.toIntOrNull() ?: 0,
        name = result.name
    )

    /**
     * Each message with text becomes a message for the whole day of [dateTime]; without a day
     * there is nothing to show.
     */
    fun mapDateMessages(dateMessages: List<AvailabilitySlots.DateMessage>?, dateTime: Date?): List<CustomDayMessage> {
        if (dateMessages == null || dateTime == null) return emptyList()
        val start = Calendar.getInstance().apply {
            time = dateTime
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        return dateMessages
            .filter { !it.message.isNullOrEmpty() }
            .map { CustomDayMessage(it.message, it.type, start.time, end.time, false) }
    }

    companion object {
        private val instance = RestaurantMapper()

        @JvmStatic
        fun getInstance(): RestaurantMapper = instance
    }
}
