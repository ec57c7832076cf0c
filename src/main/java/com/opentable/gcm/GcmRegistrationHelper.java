package com.opentable.gcm;

import android.content.Context;

import com.opentable.OpenTableApplication;
import com.opentable.fcm.FcmRegistrationHelper;

/**
 * The sign-in's push registration: registers this install's push token for the diner through
 * {@link FcmRegistrationHelper} and reports the outcome to the listener.
 */
public class GcmRegistrationHelper {

    public interface GcmRegistrationListener {
        void onGcmRegistrationSuccess(String registrationId);

        void onGcmRegistrationError(Exception exception);
    }

    private final FcmRegistrationHelper helper;

    public GcmRegistrationHelper(Context context, GcmRegistrationListener listener) {
        helper = new FcmRegistrationHelper(context);
        helper.setFcmRegistrationListener(new FcmRegistrationHelper.FcmRegistrationListener() {
            @Override
            public void onFirebaseRegistrationError(Exception ex) {
                listener.onGcmRegistrationError(ex);
            }

            @Override
            public void onFirebaseRegistrationSuccess(String registrationId) {
                listener.onGcmRegistrationSuccess(registrationId);
            }
        });
    }

    /** True until this install's token is registered for a diner. */
    public static boolean shouldRegister() {
        return FcmRegistrationHelper.isUnregistered(OpenTableApplication.getContext());
    }

    public void setEmail(String email) {
        helper.setEmail(email);
    }

    public void register() {
        helper.register();
    }
}
