package com.opentable.invitefriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.DataSetObserver;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.provider.AuthProvider;
import com.opentable.models.Reservation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        JsonObject restaurant = new JsonObject();
        restaurant.addProperty("id", 1);
        JsonObject r = new JsonObject();
        r.addProperty("id", "r-77");
        r.addProperty("confirmationNumber", 77);
        r.addProperty("gpid", "900001");
        r.addProperty("partySize", 4);
        r.add("restaurant", restaurant);
        JsonArray reservations = new JsonArray();
        reservations.add(r);
        server.data.add("reservations", reservations);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs the diner in as the sign-in screen leaves it: the app's one account holding the token. */
    private void signIn(String email, String password) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName(email);
        provider.setPassword(password);
        provider.fetch();
        idleUntil(() -> answer.get() != null);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        for (Account old : manager.getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)) {
            manager.removeAccountExplicitly(old);
        }
        Account account = new Account(email, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
    }

    private static Invite fetch(ObservableAdapter<Invite> adapter) throws InterruptedException {
        AtomicReference<Boolean> changed = new AtomicReference<>(false);
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        adapter.fetchResponse();
        idleUntil(changed::get);
        assertNull(adapter.getError());
        return adapter.getResult();
    }

    @Test
    public void hostInvitesAndEachGuestsAnswerShowsOnTheGuestList() throws InterruptedException {
        signIn("ana.diner@example.com", "Tables4two!");
        InviteFriendsAdapter inviteAdapter = new InviteFriendsAdapter();
        inviteAdapter.setRequest(new CreateInviteRequest("1", "77"));
        Invite invite = fetch(inviteAdapter);
        assertTrue(invite.getLink().endsWith("/invite/" + invite.getId()));
        assertEquals(1, invite.getGuests().size());

        // Ben accepts, then changes his mind; the host's answer never changes.
        signIn("ben.eats@example.com", "Oysters&Wine9");
        InviteFriendsReplyAdapter reply = new InviteFriendsReplyAdapter();
        reply.setRequest(new ReplyToInviteRequest("1", "77", invite.getId(), true, "900002"));
        assertEquals(Boolean.TRUE, fetch(reply).getGuests().get(1).getAccepted());
        reply.setRequest(new ReplyToInviteRequest("1", "77", invite.getId(), false, "900002"));
        Invite answered = fetch(reply);

        Reservation reservation = new Reservation();
        reservation.setPartySize(4);
        reservation.setInvitation(answered);
        List<InviteGuestsItem> list = InviteListItemFactory.INSTANCE.generateInviteFriendsList(reservation);
        // The host, Ben who declined, then three open seats (a declined guest takes none).
        assertEquals(5, list.size());
        assertEquals(Boolean.TRUE, list.get(0).getGuestItem().isHost());
        assertEquals("900002", list.get(1).getGuestItem().getGpid());
        assertEquals(Boolean.FALSE, list.get(1).getGuestItem().getAccepted());
        assertNull(list.get(4).getGuestItem());
    }
}
