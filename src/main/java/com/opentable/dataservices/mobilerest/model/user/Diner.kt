package com.opentable.dataservices.mobilerest.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A diner an admin account books for. */
@Parcelize
data class Diner(
    var id: String? = null,
    var firstName: String? = null,
    var lastName: String? = null
) : Parcelable
