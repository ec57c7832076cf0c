/*
 * Forwards the delete-account tap event to the inherited mixPanelAdapter, adding no logic of its
 * own.
 */
package com.opentable.analytics.adapters.mixpanel;

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter;
import com.opentable.feature.delete_account.analytics.DeleteAccountAnalyticsAdapter;

public final class DeleteAccountAdapter extends BaseOpenTableAnalyticsAdapter implements DeleteAccountAnalyticsAdapter {

    @Override
    public void trackDeleteAccountTapped() {
        mixPanelAdapter.trackDeleteAccountTapped();
    }

}
