/*
 * Fetches availability and restaurant data and submits feedback through a Retrofit-built
 * RestaurantApi, serving both the info-fragment and the profile interactor interfaces. Each method
 * hands its argument straight to one API call and returns the resulting Rx type unchanged, so
 * subscribing, threading and error handling are left to the caller.
 */
package com.opentable.activities.restaurant.info

import com.opentable.dataservices.mobilerest.api.RestaurantApi
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.Retrofit

class RestaurantInfoFragmentInteractor(
    val retrofit: Retrofit,
) : RestaurantInfoFragmentMVPInteractor, RestaurantProfileMVPInteractor {

    /**
     * Created on first access, so the Retrofit proxy is built once and then reused by every call.
     */
    val api by lazy { retrofit.create(RestaurantApi::class.java) }

    override fun fetchFullAvailability(request: AvailabilityRequest): Single<AvailabilityResult> {
        // The restaurant reference from the request goes along as the restref argument, and the whole
        // request is also sent.
        return api.getFullAvailability(request.restRef, request)
    }

    override fun loadRestaurant(restaurantRequest: RestaurantRequest): Single<RestaurantAvailability> {
        return api.getRestaurant(restaurantRequest)
    }

    override fun submitFeedback(data: RestaurantFeedbackDto): Completable {
        return api.submitFeedback(data)
    }
}
