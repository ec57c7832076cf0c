package com.opentable.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One safety precaution a restaurant or store lists, as its attributes section shows it.
 */
@Parcelize
data class SafetyFeature(
    val displayName: String? = null
) : Parcelable
