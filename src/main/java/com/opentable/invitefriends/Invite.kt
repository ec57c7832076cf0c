package com.opentable.invitefriends

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A reservation's invitation: the link the host shares and the guests who answered it. */
@Parcelize
data class Invite(
    @SerializedName("id") var id: String? = null,
    @SerializedName("link") var link: String? = null,
    @SerializedName("guests") var guests: ArrayList<Guest>? = null
) : Parcelable {

    /** Everyone on the guest list who is coming, the host included. */
    fun countAcceptedGuests(): Int = guests.orEmpty().count { it.isHost == true || it.accepted == true }
}
