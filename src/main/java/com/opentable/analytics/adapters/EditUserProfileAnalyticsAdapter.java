/*
 * Analytics adapter that adds no members to BaseOpenTableAnalyticsAdapter beyond a no-argument
 * constructor.
 */
package com.opentable.analytics.adapters;

public class EditUserProfileAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {
    public EditUserProfileAnalyticsAdapter() {
    }
}
