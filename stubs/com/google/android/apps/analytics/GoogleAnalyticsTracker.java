/*
 * Stand-in for the first Google Analytics SDK's tracker (not served): one tracker per process that
 * queues the events of the current session and, on dispatch, moves them to the dispatched list (the
 * record of what would have been sent).
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> queued = new ArrayList<>();
    private final List<String> dispatched = new ArrayList<>();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        if (accountId != null) {
            queued.add(category + "/" + action + "/" + label + "/" + value);
        }
    }

    public synchronized boolean dispatch() {
        dispatched.addAll(queued);
        queued.clear();
        return true;
    }

    public synchronized void stopSession() {
        accountId = null;
    }
}
