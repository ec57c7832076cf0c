package com.opentable.dataservices.mobilerest.api

import com.opentable.activities.restaurant.info.RestaurantFeedbackDto
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.menus.MenuList
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.PopularDish
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest

import com.opentable.takeout.dto.TakeoutFullAvailabilityDto
import com.opentable.takeout.dto.TakeoutMenuResponseDto
import com.opentable.takeout.dto.TakeoutOrder
import com.opentable.takeout.dto.TakeoutOrderTotalDto
import com.opentable.takeout.dto.TakeoutOrderTotalRequest

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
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

    /** One of the restaurant's popular dishes, with its photos and the reviews that mention it. */
    @GET("/api/v1/restaurant/{restaurantId}/populardishes/{dishId}")
    fun getPopularDish(@Path("restaurantId") restaurantId: String, @Path("dishId") dishId: String): Single<PopularDish>

    /** The restaurant's takeout menus. */
    @GET("/api/v1/takeout/{rid}/menu")
    fun fetchTakeoutMenu(@Path("rid") rid: String, @Query("availabilityToken") availabilityToken: String?): Single<TakeoutMenuResponseDto>

    /** Every pickup time the restaurant offers for takeout. */
    @GET("/api/v1/takeout/{rid}/availability")
    fun fetchTakeoutFullPickupAvailability(@Path("rid") rid: String, @Query("availabilityToken") availabilityToken: String?): Single<TakeoutFullAvailabilityDto>

    /** The total of a takeout cart, computed from its items and their modifiers. */
    @POST("/api/v1/takeout/{rid}/total")
    fun computeTakeoutOrderTotal(@Path("rid") rid: String, @Body request: TakeoutOrderTotalRequest): Single<TakeoutOrderTotalDto>

    /** Places a takeout order for pickup; refused when an item is out of stock. */
    @POST("/api/v1/takeout/{rid}/order")
    fun placeTakeoutOrder(@Path("rid") rid: String, @Body request: TakeoutOrderTotalRequest): Single<TakeoutOrder>

    /** Stores the signed-in diner's availability alert ("notify me" when a table frees up). */
    @POST("/api/v1/availabilityalerts")
    fun createAvailabilityAlert(@Body alert: AvailabilityAlertDto): Single<AvailabilityAlertDto>

    @PUT("/api/v1/availabilityalerts/{alertId}")
    fun updateAvailabilityAlert(@Path("alertId") alertId: String, @Body alert: AvailabilityAlertDto): Single<AvailabilityAlertDto>

    @DELETE("/api/v1/availabilityalerts/{alertId}")
    fun deleteAvailabilityAlert(@Path("alertId") alertId: String): Completable
}
