package com.opentable.analytics.adapters

import com.opentable.dataservices.mobilerest.model.reservation.CreditCardPolicyType
import org.json.JSONObject

/** The confirmation screen's own events: a card policy shown, the screen left without booking. */
class ConfirmOpenTableAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun trackConfirmationScreenCC(policyType: CreditCardPolicyType) {
        mixPanelAdapter.service.track("Confirmation Card Policy Shown", JSONObject().put("policy", policyType.name))
    }

    fun trackConfirmationScreenAbandonedCC(policyType: CreditCardPolicyType) {
        mixPanelAdapter.service.track("Confirmation Card Policy Abandoned", JSONObject().put("policy", policyType.name))
    }

    fun confirmationScreenAbandoned() {
        mixPanelAdapter.service.track("Confirmation Abandoned")
    }

    fun recordAbandonReservationGoal() {
        mixPanelAdapter.service.track("Abandon Reservation With Terms")
    }

    fun abandonReservation(hasTermsAndConditions: Boolean) {
        mixPanelAdapter.service.track("Abandon Reservation", JSONObject().put("hasTermsAndConditions", hasTermsAndConditions))
    }
}
