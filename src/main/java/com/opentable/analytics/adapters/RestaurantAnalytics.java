package com.opentable.analytics.adapters;

/**
 * What a diner does on a restaurant's screens, as the screens that only hold on to it see it;
 * RestaurantOpenTableAnalyticsAdapter sends it.
 */
public interface RestaurantAnalytics {
}
