package com.opentable.helpers

import com.opentable.OpenTableApplication
import com.opentable.models.Reservation
import com.opentable.models.RestaurantOffer
import com.opentable.utils.gson.MyGson

/**
 * Which offer each booked reservation was made with (or that it was made with none), kept on the
 * device by reservation id so dining mode and the details can show it later.
 */
class OffersCache {

    private val prefs = OpenTableApplication.getSharedPreferences()

    fun setOffer(reservationId: String?, offer: RestaurantOffer) {
        if (reservationId == null) return
        prefs.edit().putString(KEY_PREFIX + reservationId, MyGson.get().toJson(offer)).apply()
    }

    fun hasOfferFor(reservation: Reservation?): Boolean =
        reservation?.id != null && prefs.contains(KEY_PREFIX + reservation.id)

    /** The offer the reservation was made with; null when it was made with none or is unknown. */
    fun getValidOffer(reservationId: String?): RestaurantOffer? {
        val json = reservationId?.let { prefs.getString(KEY_PREFIX + it, null) } ?: return null
        val offer = MyGson.get().fromJson(json, RestaurantOffer::class.java)
        return offer.takeIf { it.id != NO_OFFER.id }
    }

    companion object {
        private const val KEY_PREFIX = "OFFER_FOR_RESERVATION_"

        /** Stands for "booked with no offer", so it is told apart from "never cached". */
        @JvmField
        val NO_OFFER = RestaurantOffer(id = Int.MIN_VALUE, name = "NO_OFFER")
    }
}
