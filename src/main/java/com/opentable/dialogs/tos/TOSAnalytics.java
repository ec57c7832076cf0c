package com.opentable.dialogs.tos;

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter;
import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;

import org.json.JSONObject;

import timber.log.Timber;

/** The terms dialog's events, by where it was shown from. */
public class TOSAnalytics extends BaseOpenTableAnalyticsAdapter {

    /** Where the diner met the terms: signing in, or booking as a guest. */
    public enum SOURCE {
        LOGIN,
        ANONYMOUS_RESO
    }

    public void shown(SOURCE source) {
        track("Terms Shown", source);
    }

    public void accepted(SOURCE source) {
        track("Terms Accepted", source);
    }

    public void declined(SOURCE source) {
        track("Terms Declined", source);
    }

    private void track(String event, SOURCE source) {
        try {
            JSONObject props = new JSONObject();
            JSONObjectExtensionsKt.safePut(props, "source", source != null ? source.name() : null);
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
