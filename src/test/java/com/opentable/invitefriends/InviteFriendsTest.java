/*
 * Tests the invitation flow from end to end: a host creates an invite for a stored reservation,
 * other diners answer it, and their answers shape the guest list and the seat count. A diner is
 * signed in by running AuthProvider against the stub server and putting the returned token on a
 * single AccountManager account. Switching diners mid-test therefore leaves only the new diner's
 * token in place. Invite requests run through ObservableAdapter subclasses, and their
 * DataSetObserver notification marks completion while the main looper is idled. Reservation data
 * is seeded before each test, and the server and the feature config are reset after it.
 */
package com.opentable.invitefriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.ParseDeepLink;
import com.opentable.R;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.provider.AuthProvider;
import com.opentable.helpers.ReservationHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.testing.Diners;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        // Reservation 77 belongs to gpid 900001 and is a party of four at restaurant 1.
        // CreateInviteRequest("1", "77") below names these same two ids.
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
        // Clears the singleton feature config so that nothing set during one test carries into the
        // next.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    /**
     * Polls up to 500 rounds of main-looper idle plus a 10 ms sleep. The condition is then
     * evaluated once more by assertTrue, so it must give the same answer when called again.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs the diner in as the sign-in screen leaves it: the app's one account holding the token. */
    private void signIn(String email, String password) throws InterruptedException {
        // Both listeners write here. A failed sign-in leaves an error object, which makes the Auth
        // cast below throw.
        AtomicReference<Object> answer = new AtomicReference<>();
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName(email);
        provider.setPassword(password);
        provider.fetch();
        idleUntil(() -> answer.get() != null);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Accounts of this type are removed first, so after a later sign-in exactly one account,
        // the new diner's, holds a token.
        for (Account old : manager.getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)) {
            manager.removeAccountExplicitly(old);
        }
        Account account = new Account(email, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
    }

    private static Invite fetch(ObservableAdapter<Invite> adapter) throws InterruptedException {
        // Each call gets its own flag. When an adapter is reused, its earlier observer stays
        // registered, but that observer's notification cannot end this wait.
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
        // The link is a deep link carrying the booking's restaurant id and confirmation number.
        // The guest list starts with the host alone.
        assertTrue(invite.getLink().startsWith("opentable://invitation?restaurantid=1&confirmationnumber=77"));
        assertEquals(1, invite.getGuests().size());

        // Ben accepts, then changes his mind; the host's answer never changes.
        signIn("ben.eats@example.com", "Oysters&Wine9");
        InviteFriendsReplyAdapter reply = new InviteFriendsReplyAdapter();
        // The same restaurant and confirmation ids, the invite's id, an accepting answer and the
        // replying diner's gpid 900002. The host stays at index 0, so this guest is at index 1.
        reply.setRequest(new ReplyToInviteRequest("1", "77", invite.getId(), true, "900002"));
        assertEquals(Boolean.TRUE, fetch(reply).getGuests().get(1).getAccepted());
        reply.setRequest(new ReplyToInviteRequest("1", "77", invite.getId(), false, "900002"));
        Invite answered = fetch(reply);

        Reservation reservation = new Reservation();
        reservation.setPartySize(4);
        reservation.setInvitation(answered);
        // With a party of four, the host fills one seat and the declined guest is listed but fills
        // none. That leaves 4 − 1 = 3 open-seat rows, for 1 + 1 + 3 = 5 rows in all.
        List<InviteGuestsItem> list = InviteListItemFactory.INSTANCE.generateInviteFriendsList(reservation);
        // The host, Ben who declined, then three open seats (a declined guest takes none).
        assertEquals(5, list.size());
        assertEquals(Boolean.TRUE, list.get(0).getGuestItem().isHost());
        assertEquals("900002", list.get(1).getGuestItem().getGpid());
        assertEquals(Boolean.FALSE, list.get(1).getGuestItem().getAccepted());
        // Open-seat rows carry no guest item, so the last row's item is null.
        assertNull(list.get(4).getGuestItem());
    }

    @Test
    public void aSignedInGuestFollowsTheInvitationLinkAndAccepts() throws InterruptedException {
        // A second reservation, confirmation 78 at restaurant 101 for four, is appended after the
        // one from setUp. It therefore sits at index 1 of the stored array read below.
        Diners.book(server, Diners.ANA_GPID, 78, 101, "2031-01-07T19:00", 4);
        signIn("ana.diner@example.com", "Tables4two!");
        InviteFriendsAdapter inviteAdapter = new InviteFriendsAdapter();
        inviteAdapter.setRequest(new CreateInviteRequest("101", "78"));
        Invite invite = fetch(inviteAdapter);

        // Ben, signed in, opens the link that he was texted, as Android hands it to the app.
        Diners.signIn("ben.eats@example.com", "Oysters&Wine9");
        // The user details are reloaded, and the wait holds until they show the guest's gpid. This
        // makes the app's current user the guest, not the host, before the link is opened.
        UserDetailManager.get().loadUser(true);
        idleUntil(() -> "900002".equals(UserDetailManager.get().getUser().getGpid()));
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's package and checking the resolved activity shows that
        // the manifest routes this link to ParseDeepLink.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(invite.getLink())).setPackage(app.getPackageName());
        assertEquals(ParseDeepLink.class.getName(), app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        ParseDeepLink parser = Robolectric.buildActivity(ParseDeepLink.class, link).setup().get();
        Intent[] details = new Intent[1];
        // getNextStartedActivity removes the intent it returns, and idleUntil evaluates the
        // condition again after its loop. The short-circuit on details[0] keeps the first intent
        // found instead of polling it away.
        idleUntil(() -> details[0] != null || (details[0] = shadowOf(parser).getNextStartedActivity()) != null);
        ReservationDetailsActivity screen = Robolectric.buildActivity(ReservationDetailsActivity.class, details[0]).setup().get();
        View accept = screen.findViewById(R.id.accept_invite);
        // The click waits until the accept button is visible on the loaded details screen.
        idleUntil(() -> accept.getVisibility() == View.VISIBLE);
        accept.performClick();

        JsonObject stored = server.data.getAsJsonArray("reservations").get(1).getAsJsonObject();
        // The wait ends once reservation 78's stored invitation lists two guests: the host and the
        // diner who accepted.
        idleUntil(() -> stored.getAsJsonObject("invitation").getAsJsonArray("guests").size() == 2);
        JsonObject ben = stored.getAsJsonObject("invitation").getAsJsonArray("guests").get(1).getAsJsonObject();
        assertEquals("900002", ben.get("gpid").getAsString());
        assertTrue(ben.get("accepted").getAsBoolean());
    }

    /** The host takes a seat of the party even when the host's entry carries no answer. */
    @Test
    public void theHostFillsASeatWithoutAnAnswer() {
        Guest host = new Guest();
        host.setHost(true);
        Guest ben = new Guest();
        ben.setHost(false);
        ben.setAccepted(true);
        Reservation reservation = new Reservation();
        reservation.setPartySize(2);
        reservation.setInvitation(new Invite("inv-77", null, new ArrayList<>(Arrays.asList(host, ben))));
        // Two seats, filled by the host and the accepted guest, leave none free, so no more guests
        // may be invited.
        assertFalse(new ReservationHelper().canInviteMoreGuests(reservation));
    }
}
