/*
 * Whether to ask again rests on one boolean preference: the rate and no-thanks buttons set it,
 * while the later button only dismisses. Callers check shouldShowAppRatingDialog before building
 * the dialog. Rating opens the store listing for this package through the store app, or through
 * the web listing when no app handles the market link.
 */
package com.opentable.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.opentable.OpenTableApplication;
import com.opentable.R;

/**
 * Asks the diner to rate the app in the store after a booking. Rating or declining ends the
 * asking; "not now" asks again after a later booking.
 */
public class RateAppDialog extends AlertDialog {
    static final String PREF_RATE_APP_ANSWERED = "rate_app_answered";

    public RateAppDialog(Activity activity) {
        super(activity);
        setTitle(R.string.rate_app_title);
        setMessage(activity.getString(R.string.rate_app_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.rate_app_rate), (dialog, which) -> {
            answered();
            // The link is built from the running package name, so each build id opens its own
            // listing.
            Uri store = Uri.parse("market://details?id=" + activity.getPackageName());
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, store));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        });
        // Later does not call answered, so the preference stays false and the dialog can be shown
        // again.
        setButton(BUTTON_NEUTRAL, activity.getString(R.string.rate_app_later), (dialog, which) -> dialog.dismiss());
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.rate_app_no_thanks), (dialog, which) -> answered());
    }

    private static SharedPreferences prefs() {
        return OpenTableApplication.getSharedPreferences();
    }

    private static void answered() {
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // next check already sees true.
        prefs().edit().putBoolean(PREF_RATE_APP_ANSWERED, true).apply();
    }

    public static boolean shouldShowAppRatingDialog() {
        // Defaults to false, so a diner who never answered is asked.
        return !prefs().getBoolean(PREF_RATE_APP_ANSWERED, false);
    }
}
