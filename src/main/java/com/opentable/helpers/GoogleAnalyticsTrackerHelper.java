/*
 * Sends single Google Analytics events for a completed reservation or for an app start. The
 * constructor opens a session with the app's key. Each tracking call records one event with a
 * value of 1, then sends it and ends the session through DispatchAndStop.
 */
package com.opentable.helpers;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.opentable.Constants;

import timber.log.Timber;

public class GoogleAnalyticsTrackerHelper {
    private GoogleAnalyticsTracker tracker;

    public GoogleAnalyticsTrackerHelper(Context ctx) {
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(Constants.GOOGLE_ANALYTICS_KEY, ctx);
    }

    public void TrackReservation() {
        if (tracker != null) {
            Timber.d("GoogleAnalyticsTracker tracking completed reservation");
            // The arguments are category, action, label and value, in that order.
            tracker.trackEvent("Reservation", "Completed", "reservation_completed", 1);

            DispatchAndStop();
        } else {
            // This branch is reached when the tracker field is null, and it only logs.
            Timber.d("GoogleAnalyticsTracker failed, reason: Unable to initialize tracker");
        }
    }

    public void TrackAppStarted() {
        if (tracker != null) {
            Timber.d("GoogleAnalyticsTracker tracking app starting");
            tracker.trackEvent("Application", "Started", "application_started", 1);

            DispatchAndStop();
        } else {
            Timber.d("GoogleAnalyticsTracker failed, reason: Unable to initialize tracker");
        }
    }

    public final void DispatchAndStop() {
        // Sends the queued events, then ends the session that the constructor opened.
        tracker.dispatch();
        tracker.stopSession();
    }
}
