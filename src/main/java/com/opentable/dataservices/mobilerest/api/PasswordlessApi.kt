package com.opentable.dataservices.mobilerest.api

import com.opentable.login.PasswordlessSecondStepRequest
import com.opentable.login.PasswordlessVerifyMethodResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface PasswordlessApi {

    /**
     * Asks how the diner of the e-mail proves who they are: with the password, or with a code
     * sent by e-mail (then the answer carries the correlation id of that code).
     */
    @POST("/api/v1/passwordless/secondStep")
    fun secondStepForControlGroupLogin(@Body request: PasswordlessSecondStepRequest): Single<PasswordlessVerifyMethodResponse>
}
