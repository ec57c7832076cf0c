package com.opentable.premium;

import com.opentable.dataservices.mobilerest.model.restaurant.Photo;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.mvp.GlobalStateAwareView;

import java.util.Date;
import java.util.List;

public interface PremiumAccessContract {
    /**
     * Actions the presenter can request from the premium-access activity.
     */
    interface Activity {

      void showLoginForCardVerification();

      void showCardVerificationSnackbar();

      void hideCardVerificationSnackbar();

      void refresh();

      void startCardVerification();

    }

    /**
     * View side of the premium-access list, driven by the fragment presenter.
     */
    interface Fragment extends GlobalStateAwareView {

        void showMetadata(String metadata, Photo photo);

        void showHeadline(String headline, String title);

        void setupDescription(String description);

        /**
         * Shows the chosen date-time and party size as a pill.
         */
        void setDtpPill(Date dtp, int partySize);

        /**
         * Replaces the shown list; showMoreRestaurants appends instead.
         */
        void showRestaurants(List<? extends RestaurantAvailability> restaurants);

        void showMoreRestaurants(List<? extends RestaurantAvailability> restaurants);

        void showEmptyView();

        void hideEmptyView();

        void openRestaurantProfile(RestaurantAvailability restaurant);

        void setSharingVisibility(boolean enabled);

        /**
         * Exposes the view width, for sizing content to the screen.
         */
        int getWidth();

        void showLoadingIndicator();

        void share(String text);

    }
}
