/*
 * Retrofit interface that posts a card verification request body and emits the resulting
 * PremiumAccessDto once as an RxJava Single.
 */
package com.opentable.dataservices.mobilerest.api

import com.opentable.premium.dto.PremiumAccessDto
import com.opentable.premium.dto.PremiumAccessVerifyCardRequest

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface PremiumAccessApi {

    @POST("/api/v1/premiumAccess/verifyCard")
    fun verifyCard(@Body premiumAccessVerifyCardRequest: PremiumAccessVerifyCardRequest): Single<PremiumAccessDto>
}
