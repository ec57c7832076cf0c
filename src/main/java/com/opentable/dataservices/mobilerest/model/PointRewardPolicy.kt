package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A restaurant's policy for redeeming dining points on its slots; its presence turns the
 * redemption slot on.
 */
@Parcelize
class PointRewardPolicy : Parcelable
