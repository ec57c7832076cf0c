package com.opentable.dataservices.mobilerest.model.loyalty

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A dining reward card: how it is paid out, its amount and the page that shows the card.
 */
@Parcelize
data class DiningRewardInfo(
    val cardType: DiningRewardCardType? = null,
    val amount: Int = 0,
    val pdfUrl: String? = null,
    val token: String? = null
) : Parcelable
