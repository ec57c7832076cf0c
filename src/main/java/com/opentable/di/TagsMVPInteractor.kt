package com.opentable.di

import com.opentable.dataservices.mobilerest.api.RestaurantApi
import com.opentable.dataservices.mobilerest.model.restaurant.PopularDish
import io.reactivex.Single
import retrofit2.Retrofit

/** Data access for a restaurant's tags (its popular dishes): one dish with its photos and reviews. */
class TagsMVPInteractor(retrofit: Retrofit) {
    private val api by lazy { retrofit.create(RestaurantApi::class.java) }

    fun getPopularDishInfo(tagId: String, restaurantId: String): Single<PopularDish> =
        api.getPopularDish(restaurantId, tagId)
}
