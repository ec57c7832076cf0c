/*
 * Declares two asynchronous operations as RxJava types. fetchFullAvailability returns a Single
 * that emits one AvailabilityResult for a request. submitFeedback returns a Completable that
 * signals only completion or an error.
 */
package com.opentable.activities.restaurant.info;

import com.opentable.dataservices.mobilerest.model.AvailabilityRequest;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface RestaurantInfoFragmentMVPInteractor {
    @NotNull
    Single<AvailabilityResult> fetchFullAvailability(@NotNull AvailabilityRequest availabilityRequest);

    @NotNull
    Completable submitFeedback(@NotNull RestaurantFeedbackDto restaurantFeedbackDto);
}
