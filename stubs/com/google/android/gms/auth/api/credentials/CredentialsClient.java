/*
 * Stand-in for Google Play services (play-services-auth, Smart Lock for Passwords): the credentials that this machine saved
 * for the app, kept in a preferences file; the hint picker answers the machine's Google account.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Keeps at most one credential, in a private preferences file, and each save overwrites it; Play
 * services keeps credentials with Google's service.
 */
public class CredentialsClient {
    private static final String STORE = "smart_lock_stand_in";
    private static final String KEY_ID = "id";
    private static final String KEY_PASSWORD = "password";

    private final Context context;

    CredentialsClient(Context context) {
        this.context = context;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        String id = store().getString(KEY_ID, null);
        if (id == null || !request.isPasswordLoginSupported()) {
            return Task.forFailure(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no saved credential")));
        }
        return Task.forResult(new CredentialRequestResponse(new Credential(id, store().getString(KEY_PASSWORD, null))));
    }

    public Task<Void> save(Credential credential) {
        store().edit().putString(KEY_ID, credential.getId()).putString(KEY_PASSWORD, credential.getPassword()).apply();
        return Task.forResult(null);
    }

    /**
     * The HintRequest is ignored here, and the picker always answers the first Google account.
     */
    public PendingIntent getHintPickerIntent(HintRequest request) {
        return PendingIntent.getActivity(context, 0, new Intent(context, HintPickerStandInActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
    }
}
