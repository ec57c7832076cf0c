package com.opentable.payments

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import org.json.JSONObject

/** Events of giving a card to hold a booking: the card page of the restaurant's processor, a new card. */
open class WalletAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun trackThirdPartyWebViewEntered() {
        mixPanelAdapter.service.track("Third Party Card Page Entered")
    }

    fun trackThirdPartyWebViewMessagePosted() {
        mixPanelAdapter.service.track("Third Party Card Page Posted")
    }

    fun trackThirdPartyWebViewAbandoned() {
        mixPanelAdapter.service.track("Third Party Card Page Abandoned")
    }

    fun trackBookWithJitCard(saved: Boolean) {
        mixPanelAdapter.service.track("Book With New Card", JSONObject().put("saved", saved))
    }
}
