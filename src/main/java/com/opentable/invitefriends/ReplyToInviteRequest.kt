package com.opentable.invitefriends

import com.google.gson.annotations.SerializedName

/** The diner gpid's answer (accepted or declined) to the invitation of a reservation. */
class ReplyToInviteRequest(
    @SerializedName("rid") val rid: String,
    @SerializedName("confirmationNumber") val confirmationNumber: String,
    @SerializedName("invitationId") val invitationId: String?,
    @SerializedName("accepted") val accepted: Boolean,
    @SerializedName("gpid") val gpid: String
)
