/*
 * Builds the PersonalizerApi once from the given Retrofit and passes each query's category lookup
 * straight through to it as an Rx Single.
 */
package com.opentable.activities.search

import com.opentable.dataservices.mobilerest.api.PersonalizerApi
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.search.categories.SearchCategoriesDto
import io.reactivex.Single
import retrofit2.Retrofit

/**
 * Network access of the search screens.
 */
class SearchMVPInteractor(retrofit: Retrofit) {
    /**
     * Created once per interactor and reused by every call.
     */
    private val personalizerApi = retrofit.create(PersonalizerApi::class.java)

    fun fetchCategories(query: PersonalizerQuery): Single<SearchCategoriesDto> =
        personalizerApi.searchCategories(query)
}
