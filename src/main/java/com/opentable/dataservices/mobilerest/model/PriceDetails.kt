package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * The prices of a variable-priced experience: one price a guest of each type (adult, child, ...),
 * in minor units of the currency.
 */
@Parcelize
data class PriceDetails(
    val currencyCode: String? = null,
    val priceTypes: List<PriceType>? = null
) : Parcelable, Serializable {

    @Parcelize
    data class PriceType(val id: Int = 0, val name: String? = null, val price: Int = 0) : Parcelable, Serializable
}
