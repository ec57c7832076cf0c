/*
 * Wraps one Google Play services credentials client for one activity and reports every outcome
 * through a single SmartLockListener. The activity must call onStart before any request, because
 * requestCredentials, requestHints and saveCredential return at once while the client is null, and
 * onStop clears it again. When a step needs a screen of its own, the manager starts that screen on
 * the activity. The activity must then pass the result back through processActivityResult, which
 * turns it into the same listener calls. Each callback is skipped when no listener is set.
 */
package com.opentable.activities.user;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.opentable.OpenTableApplication;
import com.opentable.utils.ABTests;

/**
 * Smart Lock for Passwords on the sign-in screen: reads the diner's saved e-mail and password,
 * offers the device's e-mail as a hint, and saves the credentials of a successful sign-in. Results
 * of the screens it starts come back through the activity with request codes 5001 to 5003.
 */
public class SmartLockManager {
    /**
     * These codes tell processActivityResult which step a returned result belongs to, so they must
     * differ from any other request code the hosting activity uses.
     */
    public static final int RC_READ = 5001;
    public static final int RC_HINT = 5002;
    public static final int RC_SAVE = 5003;

    public interface SmartLockListener {
        void onCredentialsSuccess(Credential credential);

        void onSigninRequired();

        void onSaved();

        void onCredentialsFailed();

        void onSaveFailed();

        void onSmartLockConnected();

        void onSmartLockFailure();

        void onHintSelected(Credential credential);

        void onHintFailed(IntentSender.SendIntentException e);
    }

    private final Activity activity;
    /**
     * Non-null only between onStart and onStop; each request method checks it first.
     */
    private CredentialsClient client;
    /**
     * May be null; each path that reports checks it, so results that arrive with no listener are
     * dropped.
     */
    private SmartLockListener listener;

    public SmartLockManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses no instance state, so it can be called before any manager exists.
     */
    public static void recordTest() {
        ABTests.recordTest(ABTests.Test.SMART_LOCK);
    }

    /** Smart Lock lives in Google Play services, so it is offered only where they are available. */
    public static boolean isEnabled() {
        // Asked against the application context, so the answer does not depend on an activity; any
        // status other than SUCCESS, including one the user could fix by updating, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(OpenTableApplication.getContext())
                == ConnectionResult.SUCCESS;
    }

    public void setListener(SmartLockListener listener) {
        this.listener = listener;
    }

    /** Like Google's clients, Smart Lock tells of its connection later on the main thread, never inside onStart. */
    public void onStart() {
        // A new client is made on each start and tied to the current activity.
        client = Credentials.getClient(activity);
        // The listener hears of the connection only after onStart has returned, when the client is
        // already set, so it can start a request from this callback; if onStop runs first, that
        // request simply returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSmartLockConnected();
            }
        });
    }

    public void onStop() {
        client = null;
    }

    public void requestCredentials() {
        if (client == null) {
            return;
        }
        // Password login is the only credential type this request asks for.
        client.request(new CredentialRequest.Builder().setPasswordLoginSupported(true).build())
                .addOnSuccessListener(response -> {
                    if (listener != null) {
                        listener.onCredentialsSuccess(response.getCredential());
                    }
                })
                .addOnFailureListener(e -> {
                    if (listener == null) {
                        return;
                    }
                    // The status check comes first: ResolvableApiException is itself an
                    // ApiException, so a resolvable error carrying SIGN_IN_REQUIRED still goes to
                    // onSigninRequired and opens no screen.
                    if (e instanceof ApiException && ((ApiException) e).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                        listener.onSigninRequired();
                    } else if (e instanceof ResolvableApiException) {
                        // The chooser's answer comes back later through the activity with RC_READ;
                        // only a failure to start the chooser is reported here.
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, RC_READ);
                        } catch (IntentSender.SendIntentException sendEx) {
                            listener.onCredentialsFailed();
                        }
                    } else {
                        listener.onCredentialsFailed();
                    }
                });
    }

    public void requestHints() {
        if (client == null) {
            return;
        }
        // Only e-mail addresses are asked for as identifiers; the picked hint comes back with
        // RC_HINT.
        PendingIntent intent = client.getHintPickerIntent(new HintRequest.Builder().setEmailAddressIdentifierSupported(true).build());
        try {
            // The null fill-in intent and zero flags start the picker's intent sender without
            // changes.
            activity.startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            if (listener != null) {
                listener.onHintFailed(e);
            }
        }
    }

    public void saveCredential(String email, String password) {
        if (client == null) {
            return;
        }
        // On success the listener hears onSaved at once; a resolvable failure instead opens a
        // screen whose answer comes back with RC_SAVE.
        client.save(new Credential(email, password))
                .addOnSuccessListener(result -> {
                    if (listener != null) {
                        listener.onSaved();
                    }
                })
                .addOnFailureListener(e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, RC_SAVE);
                            // Returning here keeps onSaveFailed from firing now;
                            // processActivityResult reports the outcome later.
                            return;
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Falls through to report the failed save.
                        }
                    }
                    // Reached both for a failure that cannot be resolved and for a resolution
                    // screen that could not be started.
                    if (listener != null) {
                        listener.onSaveFailed();
                    }
                });
    }

    /** A cancelled screen, or one that answers no credential, counts as a failure of its step. */
    public void processActivityResult(int requestCode, int resultCode, Credential credential) {
        if (listener == null) {
            return;
        }
        boolean ok = resultCode == Activity.RESULT_OK;
        // Request codes other than these three are ignored, so the activity may pass every result
        // through here. For example, RC_HINT with RESULT_OK but a null credential goes to
        // onSmartLockFailure, not to onHintFailed, which is kept for a picker that could not
        // start.
        switch (requestCode) {
            case RC_READ:
                if (ok && credential != null) {
                    listener.onCredentialsSuccess(credential);
                } else {
                    listener.onCredentialsFailed();
                }
                break;
            case RC_HINT:
                if (ok && credential != null) {
                    listener.onHintSelected(credential);
                } else {
                    listener.onSmartLockFailure();
                }
                break;
            case RC_SAVE:
                // Only the result code is checked for a save, because no credential comes back.
                if (ok) {
                    listener.onSaved();
                } else {
                    listener.onSaveFailed();
                }
                break;
        }
    }
}
