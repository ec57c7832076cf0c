package com.opentable.experience.model

import android.os.Parcelable
import com.opentable.checkout.CheckoutTip
import kotlinx.android.parcel.Parcelize

/** An experience order's total (minor units), its currency, the tips offered and the points spent. */
@Parcelize
data class ExperienceOrderTotalWrapper(
    val total: Int?,
    val currency: String?,
    val tips: List<CheckoutTip>?,
    val pointsForDiscount: Int?
) : Parcelable
