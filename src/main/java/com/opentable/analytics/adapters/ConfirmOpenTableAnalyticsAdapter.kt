/*
 * Each method sends one named Mixpanel event through the shared service, with a small JSON
 * property set or none. Null reservations and restaurants are accepted everywhere: a missing value
 * leaves its key out, because org.json drops a key put with null. None of these methods catches
 * exceptions, so anything thrown while building or sending reaches the caller.
 */
package com.opentable.analytics.adapters

import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardPolicyType
import com.opentable.models.Reservation
import com.opentable.models.Restaurant
import org.json.JSONObject

/**
 * The confirmation screen's own events (a card policy shown, the screen left without booking) and the
 * booked reservation's details screen (viewed, cancelled, shared, notes and occasion, dining mode taps).
 */
class ConfirmOpenTableAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    /**
     * The policy is sent by its enum constant name, so renaming a constant changes the value that
     * is reported.
     */
    fun trackConfirmationScreenCC(policyType: CreditCardPolicyType) {
        mixPanelAdapter.service.track("Confirmation Card Policy Shown", JSONObject().put("policy", policyType.name))
    }

    fun trackConfirmationScreenAbandonedCC(policyType: CreditCardPolicyType) {
        mixPanelAdapter.service.track("Confirmation Card Policy Abandoned", JSONObject().put("policy", policyType.name))
    }

    fun confirmationScreenAbandoned() {
        mixPanelAdapter.service.track("Confirmation Abandoned")
    }

    /**
     * A separate event with no properties; abandonReservation does not send it.
     */
    fun recordAbandonReservationGoal() {
        mixPanelAdapter.service.track("Abandon Reservation With Terms")
    }

    fun abandonReservation(hasTermsAndConditions: Boolean) {
        mixPanelAdapter.service.track("Abandon Reservation", JSONObject().put("hasTermsAndConditions", hasTermsAndConditions))
    }

    /**
     * overrodeExistingReservation is always sent, while the confirmation number is left out when
     * the reservation is null.
     */
    fun viewReservation(overrodeExistingReservation: Boolean, reservation: Reservation?) {
        mixPanelAdapter.service.track("Reservation Details Viewed", JSONObject()
            .put("confirmationNumber", reservation?.confirmationNumber)
            .put("overrodeExistingReservation", overrodeExistingReservation))
    }

    fun reservationCanceled(reservation: Reservation?, restaurant: Restaurant?) {
        mixPanelAdapter.service.track("Reservation Cancelled", JSONObject()
            .put("confirmationNumber", reservation?.confirmationNumber).put("rid", restaurant?.id))
    }

    fun reservationNotesAdded() {
        mixPanelAdapter.service.track("Reservation Notes Added")
    }

    fun reservationOccasionAdded(occasion: BookingOccasion?) {
        mixPanelAdapter.service.track("Reservation Occasion Added", JSONObject().put("occasion", occasion?.name))
    }

    /**
     * screen says where the call was made from; rid is left out when the restaurant is null.
     */
    fun callClicked(screen: String, restaurant: Restaurant?) {
        mixPanelAdapter.service.track("Restaurant Called", JSONObject().put("screen", screen).put("rid", restaurant?.id))
    }

    fun sendEmail() {
        mixPanelAdapter.service.track("Reservation Shared By Email")
    }

    fun sharedCalendar() {
        mixPanelAdapter.service.track("Reservation Added To Calendar")
    }

    /**
     * location is sent by its DiningModeTapLocation constant name, for example INVITE_GUESTS; a
     * null reservation or source leaves that key out.
     */
    fun trackDiningModeItem(location: DiningModeTapLocation, reservation: Reservation?, source: String?) {
        mixPanelAdapter.service.track("Dining Mode Tap", JSONObject().put("location", location.name)
            .put("confirmationNumber", reservation?.confirmationNumber).put("source", source))
    }

    /**
     * Sends queued events now instead of waiting for Mixpanel's own batching.
     */
    fun flushAdapter() {
        mixPanelAdapter.service.flush()
    }
}
