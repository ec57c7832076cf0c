package com.opentable.helpers;

import android.accounts.Account;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.accountmanager.LoginManager;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.mobilerest.provider.DinerProfileProvider;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.social.SocialUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The diner the app acts for: the signed-in user that UserProvider keeps (a guest when nobody is
 * signed in), the diner's reservations as last loaded from the profile, and the screens listening
 * for changes of either.
 */
public class UserDetailManager {

    public interface UserChangeListener {
        void onUserChange(User user);
    }

    public interface UserChangeErrorListener {
        void onError(VolleyError error);
    }

    private static UserDetailManager instance;

    private final List<UserChangeListener> userChangeListeners = new CopyOnWriteArrayList<>();
    private final List<UserChangeErrorListener> userChangeErrorListeners = new CopyOnWriteArrayList<>();

    /** Details of a diner who booked without an account; they live only as long as the process. */
    private User guest = new User();
    /** The reservations of the diner whose email is reservationsEmail, as the profile gave them. */
    @Nullable
    private ReservationHistory reservations;
    @Nullable
    private String reservationsEmail;

    /** The profile (with its preferences) of the diner whose email is reservationsEmail. */
    @Nullable
    private DinerProfile dinerProfile;

    public static synchronized UserDetailManager get() {
        if (instance == null) {
            instance = new UserDetailManager();
        }
        return instance;
    }

    /**
     * The signed-in user with the reservations loaded for them, or the guest when nobody is signed
     * in; never null.
     */
    public User getUser() {
        User user = UserProvider.get();
        if (user == null) {
            return guest;
        }
        if (reservationsEmail != null && reservationsEmail.equalsIgnoreCase(user.getEmail())) {
            user.setReservations(reservations);
            user.setDinerProfile(dinerProfile);
        }
        return user;
    }

    /**
     * Stores the user and tells the listeners. Without an account the user is kept as the guest.
     */
    public void setUser(User user) {
        UserProvider.persist(user);
        if (UserProvider.get() == null) {
            guest = user;
        } else if (user.getReservations() != null) {
            reservations = user.getReservations();
            reservationsEmail = user.getEmail();
        }
        notifyUserChange();
    }

    /** A diner signed in with the account: the reservations of an earlier diner are dropped. */
    public void setAccount(@Nullable Account account) {
        reservations = null;
        reservationsEmail = null;
    }

    public void setSocialUser(SocialUser socialUser) {
        UserProvider.persistSocialProperties(socialUser);
    }

    public void loadUser(boolean forceRefresh, UserChangeErrorListener errorListener) {
        addUserChangeErrorListener(errorListener);
        loadUser(forceRefresh);
    }

    /**
     * Fetches the signed-in diner's profile and reservations and tells the listeners. Without
     * forceRefresh, reservations already loaded for this diner are handed on without a request.
     */
    public void loadUser(boolean forceRefresh) {
        User stored = UserProvider.get();
        if (!forceRefresh && stored != null && reservationsEmail != null
                && reservationsEmail.equalsIgnoreCase(stored.getEmail())) {
            notifyUserChange();
            return;
        }
        // The account whose token the request carries, the diner who signed in last, not one stored before.
        Account signedIn = LoginManager.getAccount();
        String email = signedIn != null ? signedIn.name : stored != null ? stored.getEmail() : "";
        Response.Listener<DinerProfile> success = profile -> {
            UserProvider.persist(profile);
            reservations = profile.getReservations();
            dinerProfile = profile;
            reservationsEmail = profile.getEmail();
            notifyUserChange();
        };
        Response.ErrorListener failure = error -> {
            for (UserChangeErrorListener listener : userChangeErrorListeners) {
                listener.onError(error);
            }
        };
        new DinerProfileProvider(null, success, failure, email).execute();
    }

    /** Adds the reservation to the diner's list, or replaces the one with its id. */
    public void upsertReservation(ReservationHistoryItem item) {
        User user = getUser();
        ReservationHistory history = user.getReservations();
        if (history == null) {
            history = new ReservationHistory(new ArrayList<>(), 0);
            if (user.isLoggedIn()) {
                reservations = history;
                reservationsEmail = user.getEmail();
            }
            user.setReservations(history);
        }
        if (history.getHistory() == null) {
            history.setHistory(new ArrayList<>());
        }
        ArrayList<ReservationHistoryItem> items = history.getHistory();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() != null && items.get(i).getId().equals(item.getId())) {
                items.set(i, item);
                return;
            }
        }
        items.add(item);
        history.setTotalCount(history.getTotalCount() + 1);
        user.setHasReservations(true);
    }

    public void removeReservation(String id) {
        ReservationHistory history = getUser().getReservations();
        if (history != null && history.getHistory() != null) {
            for (ReservationHistoryItem item : new ArrayList<>(history.getHistory())) {
                if (item.getId() != null && item.getId().equals(id)) {
                    remove(history, item);
                }
            }
        }
    }

    public void removeReservation(long confirmationNumber) {
        ReservationHistory history = getUser().getReservations();
        if (history != null && history.getHistory() != null) {
            for (ReservationHistoryItem item : new ArrayList<>(history.getHistory())) {
                if (item.getConfirmationNumber() == confirmationNumber) {
                    remove(history, item);
                }
            }
        }
    }

    private static void remove(ReservationHistory history, ReservationHistoryItem item) {
        history.getHistory().remove(item);
        history.setTotalCount(Math.max(0, history.getTotalCount() - 1));
    }

    /**
     * The diner's upcoming reservation on the same day as the given time, which a new booking at
     * that time would replace; null when there is none.
     */
    @Nullable
    public ReservationHistoryItem getConflictingReservation(Date date) {
        ReservationHistory history = getUser().getReservations();
        if (date == null || history == null || history.getHistory() == null) {
            return null;
        }
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(date);
        Calendar held = Calendar.getInstance();
        for (ReservationHistoryItem item : history.getHistory()) {
            if (item.isUpcoming() && item.getDateTime() != null) {
                held.setTime(item.getDateTime());
                if (held.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                        && held.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void addUserChangeListener(UserChangeListener listener) {
        if (listener != null && !userChangeListeners.contains(listener)) {
            userChangeListeners.add(listener);
        }
    }

    public void removeUserChangeListener(UserChangeListener listener) {
        userChangeListeners.remove(listener);
    }

    public void addUserChangeErrorListener(UserChangeErrorListener listener) {
        if (listener != null && !userChangeErrorListeners.contains(listener)) {
            userChangeErrorListeners.add(listener);
        }
    }

    public void removeUserChangeErrorListener(UserChangeErrorListener listener) {
        userChangeErrorListeners.remove(listener);
    }

    private void notifyUserChange() {
        User user = getUser();
        for (UserChangeListener listener : userChangeListeners) {
            listener.onUserChange(user);
        }
    }
}
