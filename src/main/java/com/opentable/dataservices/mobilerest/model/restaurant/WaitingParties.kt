package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One party on a restaurant's waitlist, in line order; isCurrentUser marks the diner's own party. */
@Parcelize
data class WaitingParties(
    var partySize: Int = 0,
    var isCurrentUser: Boolean = false
) : Parcelable
