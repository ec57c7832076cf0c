/*
 * Stand-in for the Omniture (Adobe Analytics) SDK behind the app's Omniture service (no registry
 * serves that SDK, and its tracking server can't be reached from here): each page view that
 * trackAndClear sends is kept, in order, with its report suite and server, and written to the log.
 */
package com.opentable.analytics.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OmnitureAnalyticsServiceImpl implements OmnitureAnalyticsService {
    private final Map<String, String> current = new LinkedHashMap<>();
    private final List<Map<String, String>> sent = new ArrayList<>();
    private String suiteId;
    private String trackingServer;

    @Override public void init(String suiteId, String trackingServer) {
        this.suiteId = suiteId;
        this.trackingServer = trackingServer;
    }

    @Override public void setChannel(String channel) {
        current.put("channel", channel);
    }

    @Override public void setPageName(String pageName) {
        current.put("pageName", pageName);
    }

    @Override public void setProp(int prop, String value) {
        current.put("prop" + prop, value);
    }

    @Override public void setEvar(int evar, String value) {
        current.put("eVar" + evar, value);
    }

    @Override public void setEvent(String event) {
        String events = current.get("events");
        current.put("events", events == null ? event : events + "," + event);
    }

    @Override public void trackAndClear() {
        Map<String, String> view = new LinkedHashMap<>(current);
        view.put("suite", suiteId);
        view.put("server", trackingServer);
        sent.add(view);
        android.util.Log.d("Omniture", view.toString());
        current.clear();
    }

    public List<Map<String, String>> getSentViews() {
        return sent;
    }
}
