/*
 * Runs a self-rescheduling poll through the wrapped handler. start registers the poller as a
 * user-change listener and queues the first message one interval ahead; each message runs poll,
 * which asks the user manager to reload and queues the next message; shutDown undoes both. Results
 * arrive through onUserChange, which finds the held reservation by confirmation number in the
 * reloaded history and replaces it only when its status or place in line differs. Because of the
 * running flag, a repeated start or shutDown does nothing.
 */
package com.opentable.activities.dining_mode;

import com.android.volley.VolleyError;
import com.opentable.HandlerWrapper;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.models.User;
import com.opentable.utils.FeatureConfigManager;

/**
 * While a waitlist reservation waits for its table, reloads the diner's reservations every
 * minute and tells the listener when that reservation's status or place in line has changed.
 */
public class DiningModePoller implements UserDetailManager.UserChangeListener, UserDetailManager.UserChangeErrorListener {

    public static final long POLL_INTERVAL_MS = 60_000;
    private static final int MSG_POLL = 1;

    public interface ReservationsUpdateListener {
        void onReservationsUpdated(Reservation reservation);
    }

    private final UserDetailManager userDetailManager;
    private final FeatureConfigManager featureConfigManager;
    private final HandlerWrapper handler;
    private Reservation reservation;
    private ReservationsUpdateListener listener;
    private boolean running;

    public DiningModePoller(UserDetailManager userDetailManager, FeatureConfigManager featureConfigManager,
                            Reservation reservation, HandlerWrapper handler) {
        this.userDetailManager = userDetailManager;
        this.featureConfigManager = featureConfigManager;
        this.reservation = reservation;
        this.handler = handler;
        // Any message on this handler runs a poll; returning true marks the message as handled.
        handler.setCallback((HandlerWrapper.WrapperCallback) message -> {
            poll();
            return true;
        });
    }

    /** Only an upcoming remote-waitlist reservation changes while the diner waits. */
    public static boolean reservationCanBePolled(Reservation reservation) {
        return reservation != null && reservation.isWaitlistReservation() && reservation.isUpcoming();
    }

    public void setListener(ReservationsUpdateListener listener) {
        this.listener = listener;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public void start() {
        // Polling starts only when the online waitlist feature is on.
        if (!running && featureConfigManager.isOnlineWaitListEnabled()) {
            running = true;
            userDetailManager.addUserChangeListener(this);
            // The first reload comes one full interval (60 s) after start, not right away.
            handler.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
        }
    }

    public void shutDown() {
        if (running) {
            running = false;
            userDetailManager.removeUserChangeListener(this);
            // Dropping the queued message ends the cycle, and poll also checks running in case a
            // message was already being handled.
            handler.removeMessages(MSG_POLL);
        }
    }

    private void poll() {
        if (running) {
            userDetailManager.loadUser(true, this);
            // The next poll is queued before the reload answers, so a failed reload does not stop
            // the cycle.
            handler.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
        }
    }

    @Override
    public void onUserChange(User user) {
        ReservationHistory history = user.getReservations();
        // With no held reservation or no history list there is nothing to compare, so nothing
        // changes.
        if (reservation == null || history == null || history.getHistory() == null) {
            return;
        }
        for (ReservationHistoryItem item : history.getHistory()) {
            if (item.getConfirmationNumber() == reservation.getConfirmationNumber()) {
                Reservation updated = Reservation.createFromJsonResponseObject(item, reservation.getUserEmail());
                // Objects.equals lets either place in line be null. For example, a place going
                // from 3 to 2 with the same status counts as changed; an item equal in both fields
                // leaves the held reservation as it is.
                boolean changed = updated.getReservationStatus() != reservation.getReservationStatus()
                        || !java.util.Objects.equals(updated.getPlaceInLine(), reservation.getPlaceInLine());
                if (changed) {
                    reservation = updated;
                    if (listener != null) {
                        listener.onReservationsUpdated(updated);
                    }
                }
                // The loop stops at the first matching confirmation number; with no match, nothing
                // changes.
                return;
            }
        }
    }

    /**
     * Called for a failed reload; the poll already queued tries again one interval later.
     */
    @Override
    public void onError(VolleyError error) {
        // The next poll tries again.
    }
}
