package com.opentable.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.opentable.analytics.adapters.OpenTableAnalyticsAdapter;

/**
 * Keeps the analytics of the screen that the app starts into in step with that screen's life: its
 * adapter is started while the screen is started and stopped with it. The session itself begins
 * and ends with every resumed and paused screen (OpenTableApplication), so resuming, pausing and
 * saving the screen's state add nothing here.
 */
public class StartupActivityHelper {
    private OpenTableAnalyticsAdapter analytics;

    public void onCreate(Activity activity, OpenTableAnalyticsAdapter analytics) {
        this.analytics = analytics;
    }

    public void onStart() {
        analytics.startActivity();
    }

    public void onStop() {
        analytics.stopActivity();
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
