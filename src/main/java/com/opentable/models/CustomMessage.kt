package com.opentable.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A restaurant's own message for one place in the booking flow.
 */
@Parcelize
data class CustomMessage(
    val message: String? = null
) : Parcelable
