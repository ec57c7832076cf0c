/*
 * Sends one analytics page track for the recent-restaurants screen through the shared service
 * inherited from the base adapter.
 */
package com.opentable.analytics.adapters.omniture;

import com.opentable.analytics.services.OmnitureAnalyticsService;
import com.opentable.analytics.util.AnalyticsSupportingData;
import com.opentable.analytics.util.GlobalChannel;
import com.opentable.analytics.util.Props;

/**
 * Responsible for collecting analytics from the Recent Table Activity.
 */
public class RecentsOmnitureAnalyticsAdapter extends BaseOmnitureAnalyticsAdapter {
    public RecentsOmnitureAnalyticsAdapter(final OmnitureAnalyticsService omnitureAnalyticsService,
                                           final AnalyticsSupportingData analyticsSupportingData) {
        super(omnitureAnalyticsService, analyticsSupportingData);
    }

    /**
     * Uses the literal "recentrestaurants" for both setup arguments and the reserved unknown value
     * for both section props; every prop must be set between setUpNewTrack and trackAndClear so it
     * goes out with this track.
     */
    public void trackRecentRestaurantsViewed() {
        setUpNewTrack("recentrestaurants", "recentrestaurants");

        // Set this to reserved value
        service.setProp(Props.SECTION, GlobalChannel.UNKNOWN);
        // Set this to reserved value
        service.setProp(Props.SUB_SECTION, GlobalChannel.UNKNOWN);

        service.trackAndClear();
    }
}
