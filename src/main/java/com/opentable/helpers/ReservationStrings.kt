/*
 * ReservationStringResolver implements these members. Members typed String hand back finished
 * text, and those typed Int hand back a resource id for the caller to resolve.
 */
package com.opentable.helpers

import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.models.Reservation
import com.opentable.models.Restaurant

/**
 * The booking words a screen shows for a restaurant or reservation: a restaurant that takes
 * priority seating instead of reservations gets its own wording throughout.
 */
interface ReservationStrings {
    /**
     * Every member accepts null, and in ReservationStringResolver null falls to the standard
     * wording.
     */
    fun getReserveButtonText(restaurant: Restaurant?): String
    fun getUserInvalidMessage(restaurant: Restaurant?): Int
    fun getUserAlreadyRegisteredMessage(restaurant: Restaurant?): Int
    fun getCancelProblemMessage(reservation: Reservation?): String
    fun getReservationChangedMessage(restaurant: Restaurant?): Int
    fun getFailedToAssociateDiningRewardError(reservation: Reservation?): String
    fun getCancelDiningRewardReservationMessage(reservation: Reservation?): String
    fun getCancelReservationTitle(reservation: Reservation?): Int
    fun getCancellationConfirmationText(restaurant: Restaurant?): Int
    fun getCancellingReservationMessage(reservation: Reservation?): String
    fun getCreditCardConfirmationWarning(restaurant: Restaurant?): Int
    fun getFailedToShareError(reservation: Reservation?): Int
    fun getCancelledReservationText(restaurant: Restaurant?): Int
    /**
     * Takes availability rather than a restaurant; ReservationStringResolver ignores it and always
     * returns the reservation wording.
     */
    fun getRestProfileTabHeader(restaurantAvailability: RestaurantAvailability?): String
    fun getReservationDetailsTitle(restaurant: Restaurant?): String
    fun getReservationCannotBeCanceledMessage(restaurant: Restaurant?): Int
}
