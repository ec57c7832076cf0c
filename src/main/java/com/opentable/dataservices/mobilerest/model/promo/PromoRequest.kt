package com.opentable.dataservices.mobilerest.model.promo

import java.util.Date

/** How a promotion's restaurants were searched: the promo's referral id, the time and the party. */
data class PromoRequest(
    val refId: String? = null,
    val dateTime: Date? = null,
    val partySize: Int = 0
)
