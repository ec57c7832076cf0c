package com.opentable.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** Tables a restaurant keeps for diners with special access, while the rule is active. */
@Parcelize
data class AccessRule(val id: String? = null, val isActive: Boolean = false) : Parcelable
