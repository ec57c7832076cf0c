package com.opentable.dataservices.mobilerest.api

import io.reactivex.Completable

import retrofit2.http.Body
import retrofit2.http.POST

interface PushApi {

    /** Registers a device's push token for the diner with the given email. */
    @POST("/api/v1/push/register")
    fun register(@Body request: Map<String, String>): Completable
}
