package com.opentable.dataservices.mobilerest.model.reservation

import com.google.gson.annotations.SerializedName

/**
 * The change of an existing reservation: the booking as it is to be, with the reservation it
 * replaces (its confirmation number and token). It is sent to that reservation's own address.
 */
class ChangeRequest(
    @SerializedName("originalConfirmationNumber") var originalConfirmationNumber: Long = 0,
    @SerializedName("originalToken") var originalToken: String? = null,
    @SerializedName("originalRid") var originalRid: Int = 0
) : MakeRequest() {

    override fun transactionPath(): String = "/api/v1/reservation/$originalRid/$originalConfirmationNumber/change"
}
