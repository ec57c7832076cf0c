package com.opentable.activities.payments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.payments.model.PaymentStatus;
import com.opentable.dataservices.payments.provider.PaymentsProvider;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.User;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dining mode: the signed-in diner's reservation of today (not cancelled), and how its payment
 * stands on the payments server. The dining screens read it to decide where the bar leads.
 */
public class DiningModeManager {

    /** After this long past the reservation time without a ticket, the diner is sent to find the table. */
    static final long SEATED_TOO_LONG_MS = 30L * 60 * 1000;
    private static final String STATUS_URL = "/api/v1/payments/status/%d";
    private static final String PAY_URL = "/api/v1/payments/pay/%d";

    private static DiningModeManager instance;

    private PaymentStatus currentPaymentStatus;
    private long statusConfirmationNumber;
    private boolean shownWelcome;

    public static synchronized DiningModeManager getInstance() {
        if (instance == null) {
            instance = new DiningModeManager();
        }
        return instance;
    }

    /** The diner's reservation of today that is not cancelled, or null. */
    public ReservationHistoryItem getCurrentReservation() {
        User user = UserDetailManager.get().getUser();
        ReservationHistory reservations = user != null ? user.getReservations() : null;
        if (reservations == null || reservations.getHistory() == null) {
            return null;
        }
        for (ReservationHistoryItem item : reservations.getHistory()) {
            if (item.getStatus() != ReservationStatus.Cancelled.ordinal() && isToday(item.getDateTime())) {
                return item;
            }
        }
        return null;
    }

    public boolean isDiningModeActive() {
        return getCurrentReservation() != null;
    }

    /** The last payment status fetched for the current reservation, or null. */
    public PaymentStatus getCurrentPaymentStatus() {
        ReservationHistoryItem res = getCurrentReservation();
        return res != null && res.getConfirmationNumber() == statusConfirmationNumber ? currentPaymentStatus : null;
    }

    public boolean hasShownWelcome() {
        return shownWelcome;
    }

    public void setShownWelcome(boolean shown) {
        shownWelcome = shown;
    }

    public boolean hasBeenSeatedTooLong() {
        ReservationHistoryItem res = getCurrentReservation();
        return res != null && res.getDateTime() != null
                && System.currentTimeMillis() - res.getDateTime().getTime() > SEATED_TOO_LONG_MS;
    }

    /**
     * Asks the payments server how the current reservation's payment stands; the listener is told
     * (with null on failure) once the answer is kept.
     */
    public void refreshPaymentStatus(Response.Listener<PaymentStatus> listener) {
        send(Request.Method.GET, STATUS_URL, listener);
    }

    /** Pays the check of the current reservation's table with the diner's default card. */
    public void payCheck(Response.Listener<PaymentStatus> listener) {
        send(Request.Method.POST, PAY_URL, listener);
    }

    private void send(int method, String path, final Response.Listener<PaymentStatus> listener) {
        final ReservationHistoryItem res = getCurrentReservation();
        if (res == null) {
            listener.onResponse(null);
            return;
        }
        new PaymentsProvider<>(new Response.Listener<PaymentStatus>() {
            @Override
            public void onResponse(PaymentStatus status) {
                currentPaymentStatus = status;
                statusConfirmationNumber = res.getConfirmationNumber();
                listener.onResponse(status);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(null);
            }
        }, method, String.format(Locale.US, path, res.getConfirmationNumber()), null, new TypeToken<PaymentStatus>() {
        }, "payment-status").execute();
    }

    private static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
