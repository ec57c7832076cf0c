package com.opentable.analytics.models

import com.opentable.models.Reservation
import com.opentable.models.Restaurant
import java.util.Date

/**
 * What the confirmation screen knows about a booking when it is viewed, abandoned or confirmed:
 * the restaurant, the reservations, where the diner came from and the choices made on the screen.
 */
class ConfirmationAnalyticsData {
    var restaurant: Restaurant? = null
    val reservations: MutableList<Reservation> = ArrayList()
    var searchTime: Date? = null
    var milesToRestaurant: Double = 0.0
    var isFromNextAvailable = false
    var isFromFavoritesSearch = false
    var isFromAvailabilityAlertNotification = false
    var isFavoriteRestaurant = false
    @set:JvmName("setHasNotes")
    var hasNotes = false
    var waitlistFlowData: WaitlistFlowAnalyticsData? = null
    var accessRuleToken: String? = null
    var accessRuleId: String? = null
    var accessRuleVersion: String? = null
    var smsOptIn = false
    var restaurantEmailsOptIn = false
    var openTableEmailsOptIn = false
    var optedIntoLoyalty = false
    var overridingConflictingReso = false
    var userBehaviorData: RestaurantProfileBehaviorData? = null
    var modifiedByIntent = false
    var revertedIntent = false
    var hasOfferInSelectedTimeSlot = false
    var hasMandatoryOfferInSelectedTimeSlot = false
    var takeoutSpecial = false
    var prepaidSpecial = false
    var creditCardHold = false
    var depositHold = false
    var experience = false
    var experiencePickerExperiment = false
    var promotedRestaurant = false
    var premium = false
    var visaDining = false
    var visaDiningUserVerified = false

    /** A null reservation (none made yet) is left out. */
    fun addReservation(reservation: Reservation?) {
        reservation?.let { reservations.add(it) }
    }

    /** The booking is sent: what was counted for it starts again for the next one. */
    fun clearConfirmStats() {
        reservations.clear()
        hasNotes = false
        optedIntoLoyalty = false
        overridingConflictingReso = false
    }

    fun clearWaitlistFlowData() {
        waitlistFlowData = null
    }
}
