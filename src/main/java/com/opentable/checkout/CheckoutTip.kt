package com.opentable.checkout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A tip the diner may pick at checkout: its percent, its amount and the order's total with it (minor
 * units), or the diner's own tip when [isCustomTip].
 */
@Parcelize
data class CheckoutTip(
    var percent: Int? = null,
    var tipSubtotal: Int? = null,
    var totalWithTip: Int? = null,
    var tipLabel: String? = null,
    var taxString: String? = null,
    var isCustomTip: Boolean = false,
    var selected: Boolean = false
) : Parcelable
