package com.opentable.login

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to the passwordless second step: the method, and for a code the id that
 * ties the code to this sign-in.
 */
data class PasswordlessVerifyMethodResponse(
    @SerializedName("method") val method: PasswordlessVerifyMethod?,
    @SerializedName("correlationId") val correlationId: String?
)
