/*
 * Runs one collection search. It rewrites the query to carry the request's collection token, calls
 * the personalizer, and tags the answer with that token and the page.
 */
package com.opentable.recommendations.multitab.collection

import com.opentable.dataservices.mobilerest.api.PersonalizerApi
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.HomeItem
import com.opentable.dataservices.mobilerest.model.HomeSearchRequest
import io.reactivex.Single
import retrofit2.Retrofit

/** A collection's restaurants, a page at a time, through the personalizer's collection search. */
class CollectionsInteractor(retrofit: Retrofit) {
    private val personalizerApi = retrofit.create(PersonalizerApi::class.java)

    fun search(request: HomeSearchRequest): Single<HomeItem> {
        // copy keeps the rest of the query and replaces only its collection.
        val query = request.query.copy(collection = RestaurantCollection(collectionToken = request.collectionToken))
        // The page goes both as its own argument and inside the query.
        return personalizerApi.collectionsSearch(query.page, query).map { HomeItem(request.collectionToken, query.page, it) }
    }
}
