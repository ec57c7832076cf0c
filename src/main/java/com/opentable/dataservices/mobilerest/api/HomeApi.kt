package com.opentable.dataservices.mobilerest.api

import com.opentable.dataservices.mobilerest.model.RecommendationLookupQuery
import com.opentable.dataservices.mobilerest.model.RecommendationLookupResult
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The home feed's recommendations.
 */
interface HomeApi {

    /** The restaurant collection that a collection token names. */
    @POST("/api/v1/home/recommendation/lookup")
    fun lookupRecommendation(@Body query: RecommendationLookupQuery): Single<RecommendationLookupResult>
}
