package com.opentable.dataservices.mobilerest.api

import com.opentable.dataservices.mobilerest.model.urls.ReverseLookupQuery
import com.opentable.dataservices.mobilerest.model.urls.ReverseLookupResult
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The site's links: what a shared (short) link stands for.
 */
interface UrlLookupApi {

    /** The full path and address behind a link that opened the app. */
    @POST("/api/v1/urls/reverseLookup")
    fun reverseLookupDeepLinkUri(@Body query: ReverseLookupQuery): Single<ReverseLookupResult>
}
