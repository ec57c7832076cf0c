package com.opentable.experience

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The totals of an experience booking that the confirmation shows and charges, amounts in minor
 * units (4550 is 45.50).
 */
@Parcelize
data class ExperienceSummaryInfo(
    var totalPrice: Int = 0,
    var experienceSubtotal: Int? = null,
    var addOnsSubtotal: Int? = null,
    var tipAmount: Int = 0,
    var currencyCode: String? = null,
    var covers: Int = 0,
    var experienceId: Int? = null
) : Parcelable
