/*
 * Builds a dialog shown when the device location is unknown, offering Retry or Enter location and
 * routing each tap to a caller-supplied callback. Each button holds the listener only through a
 * weak reference, so the dialog does not keep the caller alive.
 */
package com.opentable.location;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.opentable.R;
import com.opentable.helpers.ResourceHelper;

import java.lang.ref.WeakReference;

public class LocationDialogs {
    /**
     * Callbacks the caller implements; a single tap fires exactly one of them.
     */
    public interface RetryDialogListener {
        void onRetry();

        void onEnterLocation();
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(). Because it is not
     * cancelable, back presses and outside taps do not dismiss it, and the user must pick a
     * button.
     */
    public static Dialog createRetryDialog(@NonNull Context context, @NonNull final RetryDialogListener listener) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(ResourceHelper.getString(R.string.unknown_geo_location_with_instructions))
                .setNegativeButton(ResourceHelper.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    // If the listener has been garbage-collected by the time of the tap, the tap
                    // does nothing. The caller should keep its own strong reference while the
                    // dialog is up.
                    final WeakReference<RetryDialogListener> ref = new WeakReference<>(listener);
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RetryDialogListener listener = ref.get();
                        if (listener != null) {
                            listener.onRetry();
                        }
                    }
                })
                .setPositiveButton(ResourceHelper.getString(R.string.enter_location), new DialogInterface.OnClickListener() {
                    final WeakReference<RetryDialogListener> ref = new WeakReference<>(listener);
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RetryDialogListener listener = ref.get();
                        if (listener != null) {
                            listener.onEnterLocation();
                        }
                    }
                })
                .create();
    }
}
