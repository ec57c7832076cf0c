/*
 * Sends two Mixpanel events for the offer to replace a reservation: one when the dialog is shown
 * and one with the answer. Each event is built with safePut and sent inside a try, and any failure
 * is logged through Timber without reaching the dialog.
 */
package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;

import org.json.JSONObject;

import java.util.Date;

import timber.log.Timber;

/** The offer to replace a reservation: when it is shown, for which kinds and times, and the answer. */
public class DoubleTroubleOverrideAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {

    public void dialogShown(ReservationType previousType, ReservationType currentType, Date previousTime, Date currentTime) {
        try {
            JSONObject props = new JSONObject();
            JSONObjectExtensionsKt.safePut(props, "existing type", previousType != null ? previousType.name() : null);
            JSONObjectExtensionsKt.safePut(props, "new type", currentType != null ? currentType.name() : null);
            // Minutes apart is sent only when both times are known. The difference is taken as an
            // absolute value, so the order of the two times does not matter, and integer division
            // drops part minutes: 90 seconds apart gives 1.
            if (previousTime != null && currentTime != null) {
                JSONObjectExtensionsKt.safePut(props, "minutes apart", Math.abs(currentTime.getTime() - previousTime.getTime()) / 60000);
            }
            mixPanelAdapter.getService().track("Double Trouble Override Shown", props);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void dialogOptionSelected(boolean replace) {
        try {
            JSONObject props = new JSONObject();
            // The boolean answer becomes a word: true sends replace and false sends keep.
            JSONObjectExtensionsKt.safePut(props, "option", replace ? "replace" : "keep");
            mixPanelAdapter.getService().track("Double Trouble Override Answered", props);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
