package com.opentable.analytics.services;

/**
 * One Omniture (Adobe Analytics) page view being built: its channel, page name, props, eVars and
 * events, sent and cleared by trackAndClear.
 */
public interface OmnitureAnalyticsService {

    void init(String suiteId, String trackingServer);

    void setChannel(String channel);

    void setPageName(String pageName);

    void setProp(int prop, String value);

    void setEvar(int evar, String value);

    void setEvent(String event);

    void trackAndClear();
}
