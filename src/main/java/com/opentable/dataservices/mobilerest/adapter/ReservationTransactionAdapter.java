/*
 * Wraps the booking request in an ObservableAdapter and turns its stored answer into calls on one
 * OnSuccessListener. The constructor registers its own observer, so every answer that
 * ObservableAdapter reports runs onAnswer. onAnswer ends progress, then either builds a
 * Reservation or shows an alert and reports the error type. The listener must be set before the
 * answer arrives, since an answer with no listener is dropped without any alert.
 */
package com.opentable.dataservices.mobilerest.adapter;

import android.app.Activity;
import android.database.DataSetObserver;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentable.R;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.mobilerest.provider.MakeReservationProvider;
import com.opentable.helpers.AlertHelper;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.models.User;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Makes (or, for a change request, changes) a reservation and tells the screen: progress around the
 * request, the booked reservation, or the kind of error. A refusal's reason from the server is shown
 * on the screen.
 */
public class ReservationTransactionAdapter extends ObservableAdapter<ReservationHistoryItem> {

    /** What the screen that books hears of the request. */
    public interface OnSuccessListener {
        void onStartProgress();

        void onSuccess(Reservation reservation);

        void onEndProgress();

        /** The error's kind as the server names it (e.g. "PaymentError"), or null. */
        void onError(String errorType);
    }

    private final MakeRequest makeRequest;
    private final Restaurant restaurant;
    private final User user;
    /**
     * Held weakly, so a pending request does not keep a closed screen in memory; once the screen
     * is gone, alerts are skipped but the listener still hears onError.
     */
    private final WeakReference<Activity> activity;
    private OnSuccessListener onSuccessListener;

    public ReservationTransactionAdapter(MakeRequest makeRequest, Restaurant restaurant, User user, Activity activity) {
        this.makeRequest = makeRequest;
        this.restaurant = restaurant;
        this.user = user;
        this.activity = new WeakReference<>(activity);
        setProvider();
        registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onAnswer();
            }
        });
    }

    @Override
    protected void setProvider() {
        // The logged-in flag is read once, here, so signing in after construction does not change
        // what the provider was built with.
        provider = new MakeReservationProvider(listener, errorListener, makeRequest, user != null && user.isLoggedIn());
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    @Override
    public void fetchResponse() {
        if (onSuccessListener != null) {
            onSuccessListener.onStartProgress();
        }
        super.fetchResponse();
    }

    /**
     * The diner's card issuer answered its authentication (request codes 50000 and 50001): the
     * booking is sent again, now with the card authenticated.
     */
    public void onStripeSCAResult(int requestCode, android.content.Intent data) {
        fetchResponse();
    }

    private void onAnswer() {
        if (onSuccessListener == null) {
            return;
        }
        onSuccessListener.onEndProgress();
        VolleyError error = getError();
        // A success with a null body has no error and no result, so it falls through to the error
        // path: no parsed body, errorType null, and the generic booking-failed message.
        if (error == null && getResult() != null) {
            Reservation reservation = Reservation.createFromJsonResponseObject(getResult(), user != null ? user.getEmail() : null);
            if (restaurant != null) {
                reservation.setRestaurant(restaurant);
            }
            onSuccessListener.onSuccess(reservation);
            return;
        }
        JsonObject body = errorBody(error);
        String errorType = body != null && body.has("errorType") ? body.get("errorType").getAsString() : null;
        Activity screen = activity.get();
        if (screen != null && !screen.isFinishing()) {
            String message;
            // A network or timeout error gets the network text even when a body exists; otherwise
            // a non-null message field in the body is shown as sent, and anything else gets the
            // generic failure text.
            if (error instanceof NetworkError || error instanceof TimeoutError) {
                message = screen.getString(R.string.reservation_network_error);
            } else if (body != null && body.has("message") && !body.get("message").isJsonNull()) {
                message = body.get("message").getAsString();
            } else {
                message = screen.getString(R.string.booking_reservation_failed);
            }
            AlertHelper.INSTANCE.alertMsg(screen, message);
        }
        // Called after the alert, or without it when the screen is gone, so the listener hears of
        // every failure that reaches this point.
        onSuccessListener.onError(errorType);
    }

    /**
     * Any parse failure is logged and treated as no body, including a body that is valid JSON but
     * not an object, such as an array.
     */
    private static JsonObject errorBody(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(error.networkResponse.data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            Timber.w(e);
            return null;
        }
    }
}
