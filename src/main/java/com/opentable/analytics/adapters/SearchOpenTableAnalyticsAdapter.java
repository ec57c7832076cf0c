package com.opentable.analytics.adapters;

/**
 * Analytics of the searches a diner makes, sent through the shared Mixpanel and internal adapters.
 */
public class SearchOpenTableAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {
}
