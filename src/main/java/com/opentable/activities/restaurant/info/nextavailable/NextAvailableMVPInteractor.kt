package com.opentable.activities.restaurant.info.nextavailable

import com.opentable.dataservices.mobilerest.api.RestaurantApi
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import io.reactivex.Single
import retrofit2.Retrofit

/** Data access for the next-available screen: the next days on which the restaurant has tables. */
interface NextAvailableMVPInteractor {
    fun fetchSuggestedAvailability(request: AvailabilityRequest): Single<AvailabilityResult>
}

/** Asks the full availability at the requested time, with the next days that have tables. */
class NextAvailableInteractor(retrofit: Retrofit) : NextAvailableMVPInteractor {
    private val api by lazy { retrofit.create(RestaurantApi::class.java) }

    override fun fetchSuggestedAvailability(request: AvailabilityRequest): Single<AvailabilityResult> =
        api.getFullAvailability(request.restRef, request.apply { includeNextAvailable = true })
}
