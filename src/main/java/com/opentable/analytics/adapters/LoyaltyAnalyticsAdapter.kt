package com.opentable.analytics.adapters

import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardInfo
import org.json.JSONObject

/**
 * The diner's dining rewards: a reward card opened from a booked reservation.
 */
class LoyaltyAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun viewedRewardCard(info: DiningRewardInfo?) {
        mixPanelAdapter.service.track("Dining Reward Card Viewed", JSONObject()
            .put("cardType", info?.cardType?.name).put("amount", info?.amount))
    }
}
