package com.opentable.dataservices.mobilerest.api

import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.search.categories.SearchCategoriesDto
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The personalizer: recommendations for a query (date, time, party size and place).
 */
interface PersonalizerApi {

    /** The search categories, in sections, for the query's place and time. */
    @POST("/api/v2/personalizer/categories")
    fun searchCategories(@Body query: PersonalizerQuery): Single<SearchCategoriesDto>

    /** One page of a restaurant collection (such as premium access) with its free slots for the query. */
    @POST("/api/v2/personalizer/collections/{page}")
    fun collectionsSearch(@Path("page") page: Int, @Body query: PersonalizerQuery): Single<SearchResult>
}
