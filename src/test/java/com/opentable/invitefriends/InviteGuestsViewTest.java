/*
 * Tests that InviteGuestsView renders an invitation's guest list correctly. Each guest's row shows
 * their answer, the viewing diner's row shows a full name, open seats show placeholders, and the
 * invite button shows while seats remain. The host books through Diners and creates the invite,
 * and two other diners then reply through the same reply adapter. The view is built from a
 * Reservation holding the answered invite, then measured and laid out so that its RecyclerView
 * binds rows that can be inspected by position.
 */
package com.opentable.invitefriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The guest list of an invitation shows each guest's answer. */
@RunWith(RobolectricTestRunner.class)
public class InviteGuestsViewTest {

    @Before
    public void setUp() {
        StubServer server = StubServer.start(RuntimeEnvironment.getApplication());
        // Reservation 77 at restaurant 101, a party of four, for the host's gpid. The create
        // request below names restaurant "101" and confirmation "77".
        Diners.book(server, Diners.ANA_GPID, 77, 101, "2031-01-07T19:00", 4);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Registers a fresh observer whose flag is set on the adapter's change notification, starts
     * the request and waits. It returns the result only after checking that no error was recorded.
     */
    private static Invite fetch(ObservableAdapter<Invite> adapter) throws InterruptedException {
        AtomicBoolean changed = new AtomicBoolean();
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        adapter.fetchResponse();
        Diners.idleUntil(changed::get);
        assertNull(adapter.getError());
        return adapter.getResult();
    }

    /**
     * Returns the view's text only while the view is VISIBLE and null otherwise, so a hidden field
     * compares equal to null. findViewHolderForAdapterPosition needs the list laid out first, or
     * it returns null and this line throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        TextView view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void eachGuestShowsTheirAnswerAndOpenSeatsShowPlaceholders() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        InviteFriendsAdapter invite = new InviteFriendsAdapter();
        invite.setRequest(new CreateInviteRequest("101", "77"));
        String id = fetch(invite).getId();

        Diners.signIn("ben.eats@example.com", "Oysters&Wine9");
        InviteFriendsReplyAdapter reply = new InviteFriendsReplyAdapter();
        // The first reply accepts as gpid 900002. The second, made under another diner's sign-in,
        // declines as 900003.
        reply.setRequest(new ReplyToInviteRequest("101", "77", id, true, "900002"));
        fetch(reply);
        Diners.signIn("chloe.m@example.com", "PastaNight7");
        reply.setRequest(new ReplyToInviteRequest("101", "77", id, false, "900003"));
        Invite answered = fetch(reply);
        // the diner looking is Chloe: her row shows her own name
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> "Chloe".equals(UserDetailManager.get().getUser().getFirstName()));

        Reservation reservation = new Reservation();
        reservation.setPartySize(4);
        reservation.setInvitation(answered);
        InviteGuestsView view = new InviteGuestsView(RuntimeEnvironment.getApplication());
        view.setInvite(reservation);
        RecyclerView list = view.findViewById(R.id.invite_friends_recycler_view);
        // Runs the main-thread work posted by setInvite before the view is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact width of 1080 pixels and at most 800 pixels of height give the RecyclerView
        // room to bind all five rows that text() reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 800);

        // host, Ben who accepted, Chloe (the one asking) who declined, then two open seats
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Host", text(list, 0, R.id.party_member_status));
        // The host row shows initials in its photo slot.
        assertEquals("AR", text(list, 0, R.id.party_member_initials_photo));
        assertEquals("Ana", text(list, 0, R.id.party_member_name));
        assertEquals("Accepted", text(list, 1, R.id.party_member_status));
        assertEquals("Ben", text(list, 1, R.id.party_member_name));
        assertEquals("Declined", text(list, 2, R.id.party_member_status));
        assertEquals("Chloe Martin", text(list, 2, R.id.party_member_name));
        // Row 3 is an open seat. Its status text is hidden, so text() returns null, while the
        // placeholder is shown instead.
        assertNull(text(list, 3, R.id.party_member_status));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.party_member_status_placeholder).getVisibility());
        // two of four seats are taken, so more guests may be invited
        assertEquals(View.VISIBLE, view.findViewById(R.id.invite_friends_button).getVisibility());
    }
}
