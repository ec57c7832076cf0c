package com.opentable.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.provider.AuthProvider;
import com.opentable.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserDetailManagerTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs Ana in as the sign-in screen leaves it: her account holding her token. */
    private Account signIn() throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName("ana.diner@example.com");
        provider.setPassword("Tables4two!");
        provider.fetch();
        await(() -> answer.get() != null);
        Account account = new Account("ana.diner@example.com", Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
        return account;
    }

    private void seedReservation(String id, long confirmation, Date when) {
        if (!server.data.has("reservations")) {
            server.data.add("reservations", new JsonArray());
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("confirmationNumber", confirmation);
        r.addProperty("gpid", "900001");
        r.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(when));
        r.addProperty("partySize", 2);
        server.data.getAsJsonArray("reservations").add(r);
    }

    @Test
    public void signedInDinerIsLoadedWithReservationsAndTheyAreKeptUpToDate() throws InterruptedException {
        UserDetailManager manager = UserDetailManager.get();
        assertFalse(manager.getUser().isLoggedIn());

        Date tomorrow = new Date(System.currentTimeMillis() + DAY);
        seedReservation("r-1", 111L, tomorrow);
        seedReservation("r-2", 222L, new Date(System.currentTimeMillis() + 5 * DAY));
        List<User> changes = new ArrayList<>();
        manager.addUserChangeListener(changes::add);
        manager.setAccount(signIn());
        AtomicReference<VolleyError> error = new AtomicReference<>();
        manager.loadUser(true, error::set);
        await(() -> changes.size() == 1 || error.get() != null);
        assertNull(error.get());

        User user = manager.getUser();
        assertTrue(user.isLoggedIn());
        assertEquals("Ana", user.getFirstName());
        assertEquals(1200, user.getPoints());
        assertEquals(2, user.getReservations().getHistory().size());

        // A booking on the same day as r-1 conflicts with it; one on another day with none.
        assertEquals("r-1", manager.getConflictingReservation(new Date(tomorrow.getTime() + 60_000)).getId());
        assertNull(manager.getConflictingReservation(new Date(System.currentTimeMillis() + 3 * DAY)));

        manager.removeReservation(111L);
        manager.removeReservation("r-2");
        assertEquals(0, manager.getUser().getReservations().getTotalCount());
        assertNull(manager.getConflictingReservation(tomorrow));

        // Without a forced refresh the loaded diner is handed on without asking the server again.
        manager.loadUser(false);
        assertEquals(2, changes.size());
        assertTrue(manager.getUser().getReservations().getHistory().isEmpty());
    }

    @Test
    public void loadWithoutSignInReachesTheErrorListener() throws InterruptedException {
        AtomicReference<VolleyError> error = new AtomicReference<>();
        UserDetailManager.get().loadUser(true, error::set);
        await(() -> error.get() != null);
        assertNotNull(error.get());
    }
}
