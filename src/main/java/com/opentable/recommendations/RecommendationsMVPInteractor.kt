/*
 * Wraps the Retrofit HomeApi so callers get a query's feed sections as one Single.
 */
package com.opentable.recommendations

import com.opentable.dataservices.mobilerest.api.HomeApi
import com.opentable.dataservices.mobilerest.model.RecommendationSection
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import io.reactivex.Single
import retrofit2.Retrofit

/** The recommendations' interactor: the home feed's sections for a query. */
class RecommendationsMVPInteractor(retrofit: Retrofit) {
    /**
     * Built once for each interactor from the Retrofit it is given.
     */
    private val homeApi = retrofit.create(HomeApi::class.java)

    /**
     * The query passes through unchanged; failures arrive through the Single.
     */
    fun fetchRecommendations(query: PersonalizerQuery): Single<List<RecommendationSection>> =
        homeApi.fetchRecommendations(query)
}
