package com.opentable.models.optins

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The partner that a third-party restaurant's bookings go through, and the attribution it is credited with. */
@Parcelize
data class ThirdPartyProvider(
    var id: String? = null,
    var name: String? = null
) : Parcelable {

    /** What the details screen credits the provider with: its name as text. */
    val thirdPartyProviderAttribution: Any?
        get() = name
}
