/*
 * Declares what a restaurant profile screen must support. This covers title and header updates
 * from a RestaurantAvailability, the takeout cart bottom bar and launching the cart, availability
 * alerts, dialogs, scrolling to safety precautions, and error messages.
 */
package com.opentable.activities.restaurant;

import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.event.UserFavoritesEvent;
import com.opentable.models.Restaurant;
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto;
import com.opentable.takeout.dto.TakeoutMenuDto;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public interface RestaurantProfileView {
    void updateTitle(@NotNull String title);

    void showStreetViewDialog();

    void updateTakeoutCartBottomBar(String text);

    /**
     * Only timeSlot, the availability summary and menus are marked not-null; restaurant and source
     * carry no annotation. Menus must be an ArrayList, not any List.
     */
    void startTakeoutCart(
            Restaurant restaurant,
            @NotNull TimeSlot timeSlot,
            int partySize,
            @NotNull TakeoutAvailabilitySummaryDto takeoutAvailabilitySummaryDto,
            @NotNull ArrayList<TakeoutMenuDto> menus,
            String source);

    void showGroceryNotSupportedAlert();

    void setHeader(@NotNull RestaurantAvailability restaurantAvailability);

    void setRestaurant(@NotNull RestaurantAvailability restaurantAvailability);

    void showProgressCartBottomBar(boolean show);

    void hideAvailabilityAlert();

    void showAvailabilityAlert(@NotNull AvailabilityAlertDto availabilityAlertDto);

    void scrollToSafetyPrecautions();

    void hideTakeoutCartBottomBar();

    void handleAddNotificationError();

    void showErrorMessage(@NotNull String message);

    void initializeRestaurantHelp();

    void initializeSafetyPrecautionsDialog();

    /**
     * Unlike showErrorMessage, this also takes the UserFavoritesEvent change type along with the
     * message.
     */
    void showErrorToast(String message, UserFavoritesEvent.ChangeType changeType);
}
