package com.opentable.dataservices.mobilerest.model.loyalty

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The dining reward that a booking redeems points for.
 */
@Parcelize
data class DiningRewardData(
    val data: DiningRewardInfo? = null
) : Parcelable
