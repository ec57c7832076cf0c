package com.opentable.analytics.adapters.omniture;

import com.opentable.analytics.services.OmnitureAnalyticsService;
import com.opentable.analytics.util.AnalyticsSupportingData;
import com.opentable.analytics.util.Evars;
import com.opentable.analytics.util.Props;

/**
 * Base of the Omniture adapters: each page view starts with setUpNewTrack, which names the channel
 * and page and adds the app version and the user's login state, then the subclass adds its own
 * values and sends the view with trackAndClear.
 */
public class BaseOmnitureAnalyticsAdapter {
    protected final OmnitureAnalyticsService service;
    protected final AnalyticsSupportingData supportingData;

    public BaseOmnitureAnalyticsAdapter(OmnitureAnalyticsService service, AnalyticsSupportingData supportingData) {
        this.service = service;
        this.supportingData = supportingData;
    }

    protected void setUpNewTrack(String channel, String pageName) {
        service.setChannel(channel);
        service.setPageName(pageName);
        if (supportingData != null) {
            service.setProp(Props.APP_VERSION, supportingData.getVersion());
            service.setEvar(Evars.APP_VERSION, supportingData.getVersion());
            boolean loggedIn = supportingData.getUser() != null && supportingData.getUser().isRegistered();
            service.setProp(Props.LOGIN_STATE, loggedIn ? "logged in" : "anonymous");
        }
    }

    protected void trackAndClear() {
        service.trackAndClear();
    }
}
