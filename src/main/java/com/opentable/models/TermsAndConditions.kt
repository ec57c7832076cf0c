package com.opentable.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A restaurant's own terms that a diner agrees to before booking it. */
@Parcelize
data class TermsAndConditions(val message: String? = null) : Parcelable
