/*
 * Test helpers for the payment screens: they sign a seed diner in, drive Robolectric's main looper
 * until an asynchronous answer arrives, and add reservations to the stub server's data. signIn
 * runs a password grant through AuthProvider and waits for the reply with await. It then stores
 * the account and its access token in AccountManager, points UserDetailManager at that account and
 * reloads the profile. seedReservation writes straight into StubServer.data, so it needs a started
 * server whose data holds a non-empty "restaurants" array.
 */
package com.opentable.activities.payments;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.provider.AuthProvider;
import com.opentable.helpers.UserDetailManager;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** Signs a seed diner in as the sign-in screen leaves it, and waits for the server's answers. */
public final class PaymentsTestSupport {
    private PaymentsTestSupport() {
    }

    /** Runs the main looper until the condition holds (or about five seconds pass). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so if it already holds, the loop body never
        // runs. The bound of 500 passes at 10 ms of sleep each gives the roughly five seconds. On
        // timeout nothing is thrown: the caller's next step or assertion is what fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs in every case, so main-looper work posted while the condition became
        // true is drained before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the diner in (account and token) and loads the profile, payment details included. */
    static void signIn(String email, String password) throws Exception {
        // The same setter serves as both the success and the error listener, so either outcome
        // ends the wait below.
        AtomicReference<Object> answer = new AtomicReference<>();
        // The three strings are the grant type and client credentials that AuthRequest sends with
        // the fetch.
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName(email);
        provider.setPassword(password);
        provider.fetch();
        await(() -> answer.get() != null);
        Account account = new Account(email, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
        AtomicReference<Boolean> loaded = new AtomicReference<>(false);
        // The account is set before loadUser, so the profile is loaded for this diner.
        UserDetailManager.get().setAccount(account);
        // The listener is registered before loadUser, so a change that arrives during the load is
        // not missed; `loaded` starts false for the same reason.
        UserDetailManager.get().addUserChangeListener(user -> loaded.set(true));
        UserDetailManager.get().loadUser(true);
        await(loaded::get);
    }

    /**
     * Signs in the seed diner that several payment tests share.
     */
    public static void signInAna() throws Exception {
        signIn("ana.diner@example.com", "Tables4two!");
    }

    /** A reservation of the diner at the seed's first restaurant, fromNow ms away. */
    static JsonObject seedReservation(StubServer server, String gpid, long confirmation, long fromNow, String paymentState) {
        // The array is created on first use, so repeated calls append to one list.
        if (!server.data.has("reservations")) {
            server.data.add("reservations", new JsonArray());
        }
        JsonObject restaurant = new JsonObject();
        // Only the first seed restaurant's id and name are copied into a nested object, not the
        // whole restaurant record.
        JsonObject seedRestaurant = server.data.getAsJsonArray("restaurants").get(0).getAsJsonObject();
        restaurant.add("id", seedRestaurant.get("id"));
        restaurant.add("name", seedRestaurant.get("name"));
        JsonObject r = new JsonObject();
        r.addProperty("id", "r-" + confirmation);
        r.addProperty("confirmationNumber", confirmation);
        r.addProperty("gpid", gpid);
        r.addProperty("status", 0);
        // The pattern writes an ISO offset, e.g. "+02:00". A fromNow of 86400000 gives a time one
        // day ahead, and a negative value gives a past reservation.
        r.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                .format(new Date(System.currentTimeMillis() + fromNow)));
        r.addProperty("partySize", 2);
        r.add("restaurant", restaurant);
        // A null paymentState leaves the key out altogether rather than writing a JSON null.
        if (paymentState != null) {
            r.addProperty("paymentState", paymentState);
        }
        server.data.getAsJsonArray("reservations").add(r);
        return r;
    }
}
