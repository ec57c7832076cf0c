/*
 * Stores the last successful registration as a single "email|token" string in private preferences.
 * A caller sets the email, asks shouldRegister, and then calls register. The request runs on the
 * io scheduler, and its outcome reaches the listener on the main thread. isUnregistered looks only
 * at the token part of the saved pair, so it can answer without an email.
 */
package com.opentable.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.opentable.dataservices.mobilerest.api.PushApi;
import com.opentable.di.AppComponentHolder;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import pushservice.PushService;

/**
 * Registers this install's push token with the server for the signed-in diner, once per diner and
 * token: the pair last registered is kept, and registering again is needed only when either changes.
 */
public class FcmRegistrationHelper {

    public interface FcmRegistrationListener {
        void onFirebaseRegistrationError(Exception ex);

        void onFirebaseRegistrationSuccess(String registrationId);
    }

    /**
     * Name of the preferences file, and the key under which the last registered pair is stored.
     */
    private static final String PREFS = "fcm_registration";
    private static final String REGISTERED = "registered";

    private final Context context;
    private String email;
    private FcmRegistrationListener listener;

    public FcmRegistrationHelper(Activity activity) {
        this((Context) activity);
    }

    public FcmRegistrationHelper(Context context) {
        // Only the application context is kept. A helper built from an Activity therefore does not
        // hold that Activity while a request runs.
        this.context = context.getApplicationContext();
    }

    /** Whether this install's token has been registered for no diner yet. */
    public static boolean isUnregistered(Context context) {
        String registered = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REGISTERED, null);
        return registered == null || !registered.endsWith("|" + PushService.token(context));
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFcmRegistrationListener(FcmRegistrationListener listener) {
        this.listener = listener;
    }

    public boolean shouldRegister() {
        // A new diner on the same token makes the pair differ, so registration is needed again.
        // Without an email, registration is never needed.
        return email != null && !registeredPair().equals(prefs().getString(REGISTERED, null));
    }

    public void register() {
        final String token = PushService.token(context);
        // The pair is captured when the request is sent. A setEmail call during the request
        // therefore cannot change what gets saved.
        final String pair = registeredPair();
        Map<String, String> request = new HashMap<>();
        request.put("email", email);
        request.put("token", token);
        request.put("platform", "android");
        AppComponentHolder.INSTANCE.getAppComponent().retrofit().create(PushApi.class)
                .register(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The pair is saved only on success. After a failure, shouldRegister keeps
                    // returning true, so the next attempt sends the request again.
                    prefs().edit().putString(REGISTERED, pair).apply();
                    if (listener != null) {
                        listener.onFirebaseRegistrationSuccess(token);
                    }
                }, error -> {
                    if (listener != null) {
                        // A Throwable that is not an Exception is wrapped, so it fits the
                        // listener's parameter type.
                        listener.onFirebaseRegistrationError(error instanceof Exception ? (Exception) error : new Exception(error));
                    }
                });
    }

    private String registeredPair() {
        return email + "|" + PushService.token(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
