package com.opentable.dataservices.mobilerest.api

import com.opentable.activities.restaurant.info.RestaurantFeedbackDto
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.menus.MenuList
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RestaurantApi {

    /** The restaurant's profile with its availability at the request's time for its party. */
    @POST("/api/v3/restaurant/profile")
    fun getRestaurant(@Body restaurantRequest: RestaurantRequest): Single<RestaurantAvailability>

    /** The slots around the request's time, and the next days with slots when none fit. */
    @POST("/api/v3/restaurant/availability")
    fun getFullAvailability(@Query("restref") restRef: String?, @Body availabilityRequest: AvailabilityRequest): Single<AvailabilityResult>

    @POST("/api/v1/restaurant/feedback")
    fun submitFeedback(@Body restaurantFeedbackDto: RestaurantFeedbackDto): Completable

    /** The restaurant's menu sections with their dishes; none when it has supplied no menu. */
    @GET("/api/v1/restaurant/{restaurantId}/menus")
    fun fetchMenu(@Path("restaurantId") restaurantId: String): Single<MenuList>
}
