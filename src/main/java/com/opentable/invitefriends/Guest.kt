package com.opentable.invitefriends

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** One diner on an invitation: its host, or a guest who accepted (true) or declined (false). */
@Parcelize
data class Guest(
    @SerializedName("gpid") var gpid: String? = null,
    @SerializedName("isHost") var isHost: Boolean? = null,
    @SerializedName("accepted") var accepted: Boolean? = null,
    @SerializedName("isCurrentUser") var isCurrentUser: Boolean? = null,
    @SerializedName("firstName") var firstName: String? = null,
    @SerializedName("lastName") var lastName: String? = null
) : Parcelable
