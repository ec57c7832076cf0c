package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/** Until when a held booking can be cancelled without the card being charged. */
@Parcelize
data class CancellationPolicy(
    var isCancellable: Boolean = false,
    var cancellationCutoffDate: Date? = null
) : Parcelable
