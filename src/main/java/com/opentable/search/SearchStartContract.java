package com.opentable.search;

import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.models.ParcelableBaseLocation;
import com.opentable.search.categories.SearchCategoriesDto;

import java.util.Date;

public interface SearchStartContract {
    /**
     * Screen side of the search start flow, driven by its presenter.
     */
    interface View {
        void startProgress();

        void stopProgress();

        void launchDTP(PersonalizerQuery personalizerQuery);

        void showCategories(SearchCategoriesDto searchCategoriesDto, PersonalizerQuery personalizerQuery);

        void launchSearchAutocomplete(String startTyping);

        /**
         * Opens the date, time and party picker, limited by a party size cap and a minimum time
         * interval.
         */
        void showDTP(int partySizeCapping, long minTimeInterval);

        void showUnknownLocation();

        void showLocation(String location);

        void showTimeAdjustedMessage(ParcelableBaseLocation prevLocation, ParcelableBaseLocation newLocation, Date prevTime);
    }
}
