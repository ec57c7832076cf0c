package com.opentable.activities.restaurant.info;

import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Single;

/**
 * Data access for the restaurant profile: the restaurant with its availability, deferred until
 * subscribed to.
 */
public interface RestaurantProfileMVPInteractor {
    @NotNull
    Single<RestaurantAvailability> loadRestaurant(@NotNull RestaurantRequest restaurantRequest);
}
