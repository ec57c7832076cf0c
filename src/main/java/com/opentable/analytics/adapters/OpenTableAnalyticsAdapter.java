package com.opentable.analytics.adapters;

/**
 * Code that records analytics data in an openTable Activity.
 */
public interface OpenTableAnalyticsAdapter {
    void startActivity();

    void stopActivity();

    /**
     * record the default (usually expected dialog page) for the activity this is representing.
     */
    void recordDefaultEvent();
}
