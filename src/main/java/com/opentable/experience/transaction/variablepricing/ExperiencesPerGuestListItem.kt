package com.opentable.experience.transaction.variablepricing

import com.opentable.dataservices.mobilerest.model.PriceDetails

/** A guest type of the experience, its price per guest (formatted) and how many guests take it. */
data class ExperiencesPerGuestListItem(
    val priceType: PriceDetails.PriceType,
    val price: String?,
    val quantity: Int
)
