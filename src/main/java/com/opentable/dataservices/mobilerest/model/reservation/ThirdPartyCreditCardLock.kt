package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A card entered on the restaurant's third-party payment page: the holder and the page's card token. */
@Parcelize
data class ThirdPartyCreditCardLock(
    var name: String? = null,
    var email: String? = null,
    var prime: String? = null
) : Parcelable
