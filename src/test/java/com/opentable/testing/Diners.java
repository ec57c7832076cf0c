/*
 * Sets up diner state for tests from one seed diner's credentials and id. signIn fetches a token
 * through the app's auth provider and stores it in the only account of the app's account type.
 * book adds reservations straight into the stub server's data, and idleUntil waits on the main
 * looper for a condition.
 */
package com.opentable.testing;

import static org.junit.Assert.assertTrue;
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

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.opentable.helpers.UserDetailManager;
import com.opentable.models.providers.UserProvider;

import stubserver.StubServer;

/** Signs seed diners in and books reservations for them on the server stand-in. */
public final class Diners {
    public static final String ANA = "ana.diner@example.com";
    public static final String ANA_PASSWORD = "Tables4two!";
    public static final String ANA_GPID = "900001";

    private Diners() {
    }

    /**
     * Idles the main looper and sleeps 10 ms for at most 500 rounds, about five seconds, then
     * fails if the condition is still false.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs the diner in as the sign-in screen leaves it: the app's one account holding the token. */
    public static void signIn(String email, String password) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Success and error both land in the same reference, so the wait ends on either; an error
        // answer is not an Auth, and the cast below then throws.
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName(email);
        provider.setPassword(password);
        provider.fetch();
        idleUntil(() -> answer.get() != null);
        // the diner signed in before is logged out first, as the app does
        UserProvider.purge();
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Removing every account of the app's type first leaves the new account as the only one.
        for (Account old : manager.getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)) {
            manager.removeAccountExplicitly(old);
        }
        Account account = new Account(email, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        // The token is stored with the account type itself as the token type.
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
        UserDetailManager.get().setAccount(account);
    }

    /** A reservation as booking keeps it: restaurant id and local time ("yyyy-MM-dd'T'HH:mm"). */
    public static JsonObject book(StubServer server, String gpid, long confirmation, int rid, String dateTime, int partySize) {
        // The reservations array is created on first use, so booking on fresh server data still
        // works.
        if (!server.data.has("reservations")) {
            server.data.add("reservations", new JsonArray());
        }
        JsonObject r = new JsonObject();
        // Id and token both derive from the confirmation number: 42 gives id "r-42" and token
        // "tok-42".
        r.addProperty("id", "r-" + confirmation);
        r.addProperty("confirmationNumber", confirmation);
        r.addProperty("token", "tok-" + confirmation);
        r.addProperty("gpid", gpid);
        r.addProperty("restaurantId", rid);
        r.addProperty("dateTime", dateTime);
        r.addProperty("partySize", partySize);
        server.data.getAsJsonArray("reservations").add(r);
        return r;
    }
}
