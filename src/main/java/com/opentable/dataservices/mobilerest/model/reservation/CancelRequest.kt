package com.opentable.dataservices.mobilerest.model.reservation

import com.google.gson.annotations.SerializedName

/**
 * Cancels the reservation with this confirmation number at restaurant rid; the reservation's token
 * lets a diner who is not signed in cancel it.
 */
class CancelRequest {
    @SerializedName("rid")
    var rid: String? = null

    @SerializedName("confirmationNumber")
    var confirmationNumber: String? = null

    @SerializedName("token")
    var token: String? = null
}
