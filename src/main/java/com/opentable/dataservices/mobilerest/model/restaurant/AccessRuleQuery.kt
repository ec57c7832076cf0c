package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The special-access rule a booking is made under: its id, version and the diner's access token. */
@Parcelize
data class AccessRuleQuery(
    var id: String? = null,
    var version: Int = 0,
    var token: String? = null
) : Parcelable
