/*
 * Records analytics for searching by restaurant name: one track when a name is entered and one
 * when the search fails. Each method opens a new track on the inherited service, sets an event and
 * props, then sends with trackAndClear, so anything set must sit between those two calls.
 */
package com.opentable.analytics.adapters.omniture;

import com.opentable.analytics.services.OmnitureAnalyticsService;
import com.opentable.analytics.util.AnalyticsChannel;
import com.opentable.analytics.util.AnalyticsSupportingData;
import com.opentable.analytics.util.Evars;
import com.opentable.analytics.util.GlobalChannel;
import com.opentable.analytics.util.OmnitureEvents;
import com.opentable.analytics.util.Props;

/**
 * Responsible for collecting analytics from the search by name flow.
 */
public class SearchByNameOmnitureAnalyticsAdapter extends BaseOmnitureAnalyticsAdapter {
    public SearchByNameOmnitureAnalyticsAdapter(final OmnitureAnalyticsService omnitureAnalyticsService,
                                                final AnalyticsSupportingData analyticsSupportingData) {
        super(omnitureAnalyticsService, analyticsSupportingData);
    }

    /**
     * Records the name twice, under prop 32 and evar 26, and uses the fixed label "entername" for
     * the distinct page and both sections instead of a channel constant.
     */
    public void trackEnterName(final String restaurantName) {
        setUpNewTrack(GlobalChannel.NAME_SEARCH_CHANNEL, GlobalChannel.NAME_SEARCH_CHANNEL);
        service.setEvent(OmnitureEvents.NAME_SEARCH_SUCCESS);

        // Restaurant name
        service.setProp(Props.RESTAURANT_NAME, restaurantName);
        service.setProp(Props.DISTINCT_PAGE, "entername");
        // Restaurant name duplicate
        service.setEvar(Evars.RESTAURANT_NAME, restaurantName);

        // Set this to reserved value
        service.setProp(Props.SECTION, "entername");
        // Set this to reserved value
        service.setProp(Props.SUB_SECTION, "entername");

        trackAndClear();
    }

    public void setSearchByNameFailure() {
        // The channel is read at call time, so a failure is filed under whichever global channel
        // is current, and that one value fills both setup arguments and both section props.
        String globalChannel = AnalyticsChannel.getGlobalChannel();
        setUpNewTrack(globalChannel, globalChannel);

        // Set this to reserved value
        service.setProp(Props.SECTION, globalChannel);
        // Set this to reserved value
        service.setProp(Props.SUB_SECTION, globalChannel);

        service.setEvent(OmnitureEvents.NAME_SEARCH_FAIL);
        trackAndClear();
    }
}
