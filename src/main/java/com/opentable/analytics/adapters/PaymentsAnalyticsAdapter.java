package com.opentable.analytics.adapters;

import android.content.Context;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * The dining-mode bar ("toast") of a reservation being dined, sent to Mixpanel: seen and tapped.
 */
public class PaymentsAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {
    private static final String TOAST = "Dining Mode Toast";

    public PaymentsAnalyticsAdapter(Context context) {
        super();
    }

    public void seeToast() {
        track("Saw Toast");
    }

    public void tapToast() {
        track("Tap Toast");
    }

    private void track(String event) {
        try {
            JSONObject props = new JSONObject();
            JSONObjectExtensionsKt.safePut(props, "toast", TOAST);
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            // Analytics failures never interrupt the bar.
            Timber.e(e);
        }
    }
}
