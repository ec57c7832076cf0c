/*
 * Parcelable payment option carrying one flag, ignorePointsCheck, which defaults to false.
 */
package com.opentable.dataservices.mobilerest.model.user.payments

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PremiumAccess(
    val ignorePointsCheck: Boolean = false
) : Parcelable
