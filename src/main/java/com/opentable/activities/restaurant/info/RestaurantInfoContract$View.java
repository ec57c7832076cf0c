/*
 * Declares the operations a restaurant info screen must provide. These include switching between
 * bookable and unbookable layouts and showing availability results, ticket details, takeout,
 * delivery partners, experiences, recommendations and waitlist messages. They also cover
 * availability alert and personalized feedback states, and launching notification settings,
 * similar-restaurant search, card verification and direct ordering. Implementations decide how
 * each call is rendered.
 */
package com.opentable.activities.restaurant.info;

import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto;
import com.opentable.activities.search.refine.SelectedFilters;
import com.opentable.analytics.models.RestaurantSource;
import com.opentable.dataservices.mobilerest.model.ExperienceItemDto;
import com.opentable.dataservices.mobilerest.model.InlineExperienceItemDto;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.dataservices.mobilerest.model.reservation.Attribution;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.mobilerest.model.restaurant.DeliveryPartner;
import com.opentable.helpers.BookingArguments;
import com.opentable.models.BookingStatistics;
import com.opentable.models.CustomDayMessage;
import com.opentable.models.Restaurant;
import com.opentable.takeout.TakeoutMenuItem;
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto;
import com.opentable.takeout.dto.TakeoutMenuDto;
import com.opentable.takeout.dto.TakeoutMenuItemDto;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface RestaurantInfoContract$View {
    void animatePersonalizedFeedbackSection();

    void dismissScarcityMessage(boolean animate);

    /**
     * This is the only query in the interface; every other method returns void.
     */
    boolean getAreAppNotificationsEnabled();

    void hideAvailabilityAlertSection();

    void hideTicketDetailViews();

    void launchConfirmationWithDoubleTrouble(@NotNull BookingArguments bookingArguments);

    void launchNotificationSettings();

    void launchSearchForSimilar(@NotNull PersonalizerQuery personalizerQuery, @NotNull SelectedFilters selectedFilters);

    void launchSystemNotificationSettings();

    /**
     * The selected time arrives as a long, whereas updateAvailabilities and showTakeoutSection
     * take a Date.
     */
    void onDateTimePartyChanged(long seatsSelectedTime, int seatsSelectedPartySize);

    void resetFeedbackButtons();

    void resetPersonalizationMessageSwitcher();

    void setBookableRestaurantUi();

    void setPersonalizedFeedbackState(FeedbackType feedbackType);

    void setTableSearchProgressMode();

    void setTicketDetailViews(int downProgress);

    void setUnbookableRestaurantUi();

    void showAvailabilityAlert(@NotNull AvailabilityAlertDto availabilityAlertDto);

    /**
     * Takes the AvailabilityResult along with the alert, unlike showAvailabilityAlert, which takes
     * the alert alone.
     */
    void showAvailabilityAlertCelebratory(@NotNull AvailabilityAlertDto availabilityAlertDto, @NotNull AvailabilityResult availabilityResult);

    void showAvailabilityAlertMissedIt();

    void showCreateAvailabilityAlert();

    void showDeliveryPartnerDialog(@NotNull DeliveryPartner deliveryPartner);

    void showDeliveryPartners(@NotNull List<DeliveryPartner> list);

    /**
     * onEnable is a Kotlin Function0 returning Unit, so a Java caller supplies a no-argument
     * callback that returns Unit.INSTANCE.
     */
    void showEnableNotificationsDialog(Function0<Unit> onEnable);

    void showGenericError();

    void showInlineExperiences(@NotNull List<InlineExperienceItemDto> handleDiningExperienceCardClickList);

    void showLoginForAvailabilityAlerts();

    void showLoginForFeedback();

    void showPeopleViewingPersuasionMsg(BookingStatistics bookingStatistics);

    void showRecommendations(@androidx.annotation.NonNull Attribution attribution);

    /**
     * favoriteItems accepts a list of any TakeoutMenuItem subtype. maxGroup and itemCount carry no
     * annotation or range check here.
     */
    void showTakeoutSection(int maxGroup, Date slotTime, List<? extends TakeoutMenuItem> favoriteItems, int itemCount);

    /**
     * These parameters use the androidx NonNull annotation, while most others use the JetBrains
     * NotNull. Both only mark that null must not be passed.
     */
    void showTicketDetails(@androidx.annotation.NonNull TimeSlot timeSlot, @androidx.annotation.NonNull BookingArguments bookingArguments, @androidx.annotation.NonNull BookingHelper bookingHelper);

    void showWaitlistErrorMessage();

    void startCallRestaurant();

    void startCardVerification();

    void startDirectOrder(@androidx.annotation.NonNull String url);

    void startExperienceDetail(@NotNull ExperienceItemDto experienceItemDto, RestaurantSource restaurantSource);

    /**
     * Only restaurant and menus are marked not-null; the availability summary, selected menu item
     * and source carry no annotation.
     */
    void startTakeoutMenu(@NotNull Restaurant restaurant, @NotNull ArrayList<TakeoutMenuDto> menus, TakeoutAvailabilitySummaryDto takeoutAvailabilitySummaryDto, TakeoutMenuItemDto takeoutMenuItemDto, String source);

    void updateAvailabilities(Date date, List<CustomDayMessage> list);

    void updateAvailabilitiesError(@androidx.annotation.NonNull String errorMessage);

    void updateWaitlistMessagingForEmptyList();

    void updateWaitlistMessagingForWaitingParties(int waitingParties);
}
