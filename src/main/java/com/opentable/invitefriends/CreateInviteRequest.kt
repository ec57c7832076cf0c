package com.opentable.invitefriends

import com.google.gson.annotations.SerializedName

/** Asks for the invitation of the reservation with this confirmation number at restaurant rid. */
class CreateInviteRequest(
    @SerializedName("rid") val rid: String,
    @SerializedName("confirmationNumber") val confirmationNumber: String
)
