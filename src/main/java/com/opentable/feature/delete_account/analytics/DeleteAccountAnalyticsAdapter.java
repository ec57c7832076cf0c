package com.opentable.feature.delete_account.analytics;

/**
 * Analytics of the account deletion: the diner tapped "delete account".
 */
public interface DeleteAccountAnalyticsAdapter {
    void trackDeleteAccountTapped();
}
