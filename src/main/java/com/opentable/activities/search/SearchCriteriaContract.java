package com.opentable.activities.search;

public interface SearchCriteriaContract {
    /**
     * Screen operations the search criteria presenter drives, on top of the global state awareness it
     * inherits.
     */
    interface View extends com.opentable.mvp.GlobalStateAwareView {

      /**
       * Receives both locations and the search date so the view can explain why the time changed
       * between them.
       */
      void showTimeAdjustedMessage(com.opentable.models.ParcelableBaseLocation fromLocation, com.opentable.models.ParcelableBaseLocation toLocation, java.util.Date searchDate);

      void setLocationResult(com.opentable.models.ParcelableBaseLocation location);

      void showUniversalDTP(com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery personalizerQuery);

      void showLocationAutoComplete(boolean allowCurrentLocation, com.opentable.models.ParcelableBaseLocation location);

      void updateSearchValueButton(java.lang.String searchValue);

      void showSearchValueAutoComplete(java.lang.String searchValue);

      void updateLocationButton(com.opentable.models.ParcelableBaseLocation location);

      void showSearchResult(com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery query);

      void showRestaurantProfile(com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery query, com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability selectedRestaurant);

      void close(androidx.fragment.app.Fragment fragment);

      /**
       * Date and time arrive as epoch milliseconds, not as a Date object.
       */
      void updateDTPButton(long dateTimeMillis, int partySize);
    }
}
