/*
 * Implements the takeout menu interactor by passing restaurant id and optional availability token
 * straight to the Retrofit RestaurantApi and returning its Single unchanged for the presenter to
 * subscribe to.
 */
package com.opentable.takeout

import com.opentable.dataservices.mobilerest.api.RestaurantApi
import com.opentable.helpers.UserDetailManager
import com.opentable.takeout.dto.TakeoutFullAvailabilityDto
import com.opentable.takeout.dto.TakeoutMenuResponseDto
import com.opentable.utils.FeatureConfigManager
import io.reactivex.Single
import retrofit2.Retrofit

class TakeoutMenuInteractor(retrofit: Retrofit, val userDetailManager: UserDetailManager, val featureConfigManager: FeatureConfigManager) : TakeoutMenuContract.Interactor {

    /**
     * Built once per interactor from the injected Retrofit, so every call shares its base URL and
     * client setup.
     */
    val restaurantApi = retrofit.create(RestaurantApi::class.java)


    override fun fetchTakeoutMenu(rid: String, availabilityToken: String?): Single<TakeoutMenuResponseDto> {
        return restaurantApi.fetchTakeoutMenu(rid, availabilityToken)
    }

    override fun fetchFullPickupAvailability(rid: String, availabilityToken: String?): Single<TakeoutFullAvailabilityDto> {
        return restaurantApi.fetchTakeoutFullPickupAvailability(rid, availabilityToken)
    }

}
