package com.opentable.dataservices.mobilerest.api

import com.opentable.dataservices.mobilerest.model.DiningProgramsEligibility
import io.reactivex.Single
import retrofit2.http.GET

interface DiningProgramsApi {

    /** The dining programmes the signed-in diner is verified for. */
    @GET("/api/v1/diningprograms/eligibility")
    fun eligibility(): Single<DiningProgramsEligibility>
}
