/*
 * Three booking steps (slot picked, confirmation viewed, reservation confirmed) share one property
 * set built from ConfirmationAnalyticsData. The other events carry one or two values or none. Only
 * the shared path catches and logs exceptions; the direct sends let them reach the caller.
 */
package com.opentable.analytics.adapters

import android.content.Context
import com.opentable.analytics.models.ConfirmationAnalyticsData
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import org.json.JSONObject
import timber.log.Timber

/** Events of a booking on its way: the slot picked, the confirmation viewed, made or refused. */
class ReservationDetailsOpenTableAnalyticsAdapter(private val context: Context?) : BaseOpenTableAnalyticsAdapter() {

    fun timeSlotSelected(data: ConfirmationAnalyticsData) = track("Time Slot Selected", data)

    fun viewReservation(data: ConfirmationAnalyticsData) = track("Confirmation Viewed", data)

    fun confirmReservation(data: ConfirmationAnalyticsData) = track("Reservation Confirmed", data)

    fun confirmReservationAfterViewReviews(screenId: Int) {
        mixPanelAdapter.service.track("Reservation Confirmed After Reviews")
    }

    fun registeredAnonymousUser() {
        mixPanelAdapter.service.track("Guest Registered")
    }

    fun reservationError(type: ReservationType?, errorType: String?) {
        // A null type or error leaves that key out of the object.
        mixPanelAdapter.service.track("Reservation Error", JSONObject().put("type", type?.name).put("error", errorType))
    }

    /**
     * Sends queued events now instead of waiting for Mixpanel's batching.
     */
    fun flushAdapter() {
        mixPanelAdapter.service.flush()
    }

    private fun track(event: String, data: ConfirmationAnalyticsData) {
        try {
            // Party size is taken from the first reservation only. With an empty list it is null,
            // and like any null value here it removes its key instead of being sent.
            val props = JSONObject()
                .put("rid", data.restaurant?.id)
                .put("partySize", data.reservations.firstOrNull()?.partySize)
                .put("milesToRestaurant", data.milesToRestaurant)
                .put("fromNextAvailable", data.isFromNextAvailable)
                .put("smsOptIn", data.smsOptIn)
                .put("overridingConflictingReso", data.overridingConflictingReso)
                .put("creditCardHold", data.creditCardHold)
                .put("experience", data.experience)
            mixPanelAdapter.service.track(event, props)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
