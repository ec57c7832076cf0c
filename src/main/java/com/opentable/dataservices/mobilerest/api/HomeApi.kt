package com.opentable.dataservices.mobilerest.api

import com.opentable.dataservices.mobilerest.model.RecommendationLookupQuery
import com.opentable.dataservices.mobilerest.model.RecommendationLookupResult
import com.opentable.dataservices.mobilerest.model.RecommendationSection
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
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

    /** The home feed's sections for the query's place, date, time and party size. */
    @POST("/api/v1/home/recommendations")
    fun fetchRecommendations(@Body query: PersonalizerQuery): Single<List<RecommendationSection>>
}
