package com.opentable.dataservices.mobilerest.api

import com.opentable.dataservices.mobilerest.model.user.LoyaltyStatus
import io.reactivex.Single
import retrofit2.http.POST

interface LoyaltyApi {

    /** Joins the signed-in diner to the loyalty programme; answers the diner's new status. */
    @POST("/api/v1/loyalty/enroll")
    fun enroll(): Single<LoyaltyStatus>
}
