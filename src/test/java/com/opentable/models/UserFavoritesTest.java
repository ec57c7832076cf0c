/*
 * Tests that UserFavorites can add, load and delete a saved restaurant against the stub server,
 * and that a load fails when nobody is signed in. Results arrive only as UserFavoritesEvent posts
 * on greenrobot's EventBus. The test therefore registers itself as a subscriber and collects the
 * events in arrival order, and event(index) idles the main looper until the wanted one lands.
 * Sign-in writes a token straight into the server's token table and onto an AccountManager
 * account, with no login request.
 */
package com.opentable.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.event.UserFavoritesEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Saving a restaurant, as the profile's favourite button does, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserFavoritesTest {
    private StubServer server;
    /**
     * Filled by onEvent in posting order. Each test runs on a fresh instance, so the list starts
     * empty.
     */
    private final List<UserFavoritesEvent> events = new ArrayList<>();

    /**
     * This EventBus finds subscriber methods named onEvent by their parameter type, so this method
     * receives every UserFavoritesEvent posted while the test is registered.
     */
    public void onEvent(UserFavoritesEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps later posts from being delivered to this finished test instance.
        EventBus.getDefault().unregister(this);
        StubServer.stop();
    }

    /** Signs the diner in as the app keeps a sign-in: a token on the app's account. */
    private void signIn(String email) {
        JsonObject stored = new JsonObject();
        stored.addProperty("user", email);
        // The token stays valid for 60,000 ms, one minute from now.
        stored.addProperty("expires", System.currentTimeMillis() + 60_000L);
        if (!server.data.has("tokens")) {
            server.data.add("tokens", new JsonObject());
        }
        // The entry is keyed by the token string itself, the same "token-" + email value that is
        // put on the account below.
        server.data.getAsJsonObject("tokens").add("token-" + email, stored);
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(email, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, "token-" + email);
    }

    /** The index-th event, once it has come. */
    private UserFavoritesEvent event(int index) throws InterruptedException {
        // Waits until the list holds index + 1 events, then requires exactly that many, so an
        // extra, unexpected event fails the test.
        for (int i = 0; i < 500 && events.size() <= index; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(index + 1, events.size());
        return events.get(index);
    }

    @Test
    public void aSavedRestaurantSurvivesAReloadAndCanBeUnsaved() throws InterruptedException {
        signIn("ana.diner@example.com");
        // getInstance returns a shared object whose results come back as bus events, not return
        // values.
        UserFavorites favorites = UserFavorites.getInstance();
        RestaurantAvailability restaurant = new RestaurantAvailability();
        restaurant.setId(102);

        favorites.addFavorite(restaurant);
        // The add is event 0, so the load and the delete that follow are events 1 and 2.
        assertEquals(UserFavoritesEvent.ChangeType.ADD, event(0).getChangeType());

        favorites.loadFavorites();
        UserFavoritesEvent loaded = event(1);
        assertEquals(UserFavoritesEvent.ChangeType.LOAD, loaded.getChangeType());
        assertTrue(favorites.isFavorite(loaded.getFavorites(), 102));
        // The name comes from the server's data for restaurant 102, so the load returns restaurant
        // details, not just ids.
        assertEquals("Kumo Sushi Bar", loaded.getFavorites().get(0).getName());

        favorites.deleteFavorite(restaurant);
        UserFavoritesEvent removed = event(2);
        assertFalse(favorites.isFavorite(removed.getFavorites(), 102));
    }

    @Test
    public void withNobodySignedInTheLoadFails() throws InterruptedException {
        // No account holds a token, so the load posts a LOAD event that carries an error.
        UserFavorites.getInstance().loadFavorites();
        UserFavoritesEvent event = event(0);
        assertNotNull(event.getError());
        assertEquals(UserFavoritesEvent.ChangeType.LOAD, event.getChangeType());
    }
}
