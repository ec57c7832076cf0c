/*
 * Drives the reservation details screen for a booking made on the stub server: the SMS opt-in
 * offer after booking, loading and cancelling, the special-request dialog, and texting invitations
 * to picked contacts. Each test signs a diner in, waits until the profile shows them as logged in,
 * books with a fixed confirmation number three days ahead, and then opens the screen with a
 * Reservation built by booked. Checks read either the screen's visible texts or the server's
 * reservation list.
 */
package com.opentable.activities.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.opentable.R;
import com.opentable.contactpicker.ContactPickerActivity;
import com.opentable.contactpicker.ContactPickerTest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** A booked reservation's details screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReservationDetailsTest {
    /**
     * One day in milliseconds, 86,400,000. It is a long, so 3 * DAY and its sum with
     * currentTimeMillis stay in long arithmetic.
     */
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

    /** The texts the screen shows (views left out of sight aside). */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested first, so buttons, which are TextViews, add their labels too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private boolean onServer(long confirmation) {
        // True as soon as any reservation on the server has the given confirmation number.
        for (JsonElement r : server.data.getAsJsonArray("reservations")) {
            if (r.getAsJsonObject().get("confirmationNumber").getAsLong() == confirmation) {
                return true;
            }
        }
        return false;
    }

    /** A booked reservation as the app hands it to the screen. */
    private static Reservation booked(long confirmation, Date time, String name) {
        Reservation reservation = new Reservation();
        reservation.setConfirmationNumber(confirmation);
        // The token is derived from the confirmation number, so the invitation link can be checked
        // exactly, e.g. 603 gives "tok-603".
        reservation.setToken("tok-" + confirmation);
        reservation.setTime(time);
        reservation.setPartySize(4);
        reservation.setReservationStatus(ReservationStatus.Pending);
        reservation.setReservationType(ReservationType.Standard);
        Restaurant restaurant = new Restaurant();
        // 101 is the restaurant id used when booking, so the screen and the server refer to the
        // same place.
        restaurant.setId(101);
        restaurant.setName(name);
        reservation.setRestaurant(restaurant);
        return reservation;
    }

    @Test
    public void rightAfterBookingADinerWithoutTextsIsOfferedThem() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        UserDetailManager.get().loadUser(true);
        // Loading is asynchronous, so the screen is opened only after the profile shows the diner
        // as logged in.
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        Date time = new Date(System.currentTimeMillis() + 3 * DAY);
        // The time is formatted to the minute for the booking call, for a party of 4.
        Diners.book(server, Diners.ANA_GPID, 602, 101, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(time), 4);

        // This start is the path taken right after confirming a booking; the null and false
        // arguments leave out its optional inputs.
        ReservationDetailsActivity screen = Robolectric.buildActivity(ReservationDetailsActivity.class,
                ReservationDetailsActivity.startFromConfirmReservation(RuntimeEnvironment.getApplication(),
                        booked(602, time, "Trattoria Lanterna"), null, null, false)).setup().get();
        // The first fragment is the details fragment, which hosts the opt-in as a child fragment.
        androidx.fragment.app.Fragment details = screen.getSupportFragmentManager().getFragments().get(0);
        Diners.idleUntil(() -> details.getChildFragmentManager().findFragmentByTag("sms_optin_frag") != null);
    }

    @Test
    public void theDetailsShowTheBookingAndCancelReachesTheServer() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        Date time = new Date(System.currentTimeMillis() + 3 * DAY);
        Diners.book(server, Diners.ANA_GPID, 601, 101, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(time), 4);
        // The name is taken from the server's first restaurant, so the text the screen loads can
        // be matched.
        String name = server.data.getAsJsonArray("restaurants").get(0).getAsJsonObject().get("name").getAsString();

        // The reservation as the list hands it on: the screen loads the rest from the server.
        ReservationDetailsActivity screen = Robolectric.buildActivity(ReservationDetailsActivity.class,
                ReservationDetailsActivity.startFromProfile(RuntimeEnvironment.getApplication(), booked(601, time, name))).setup().get();
        View root = screen.findViewById(R.id.reservation_details_container);
        List<String> texts = new ArrayList<>();
        // The texts are cleared and collected again on each poll, so the check always sees the
        // current screen, and it passes only once loading has finished.
        Diners.idleUntil(() -> {
            texts.clear();
            collectTexts(root, texts);
            return texts.contains(name) && texts.contains("Table for 4 people")
                    && root.findViewById(R.id.progress).getVisibility() != View.VISIBLE;
        });

        screen.findViewById(R.id.reservation_cancel_action).performClick();
        // Cancel asks for confirmation first; the positive button confirms.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal happens on the server after an asynchronous call, so this waits for it.
        Diners.idleUntil(() -> !onServer(601));
        assertFalse(onServer(601));
    }

    @Test
    public void aSpecialRequestOpensForAnUpcomingReservation() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        Date time = new Date(System.currentTimeMillis() + 3 * DAY);
        Diners.book(server, Diners.ANA_GPID, 604, 101, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(time), 4);

        ReservationDetailsActivity screen = Robolectric.buildActivity(ReservationDetailsActivity.class,
                ReservationDetailsActivity.startFromProfile(RuntimeEnvironment.getApplication(), booked(604, time, "Trattoria Lanterna"))).setup().get();
        androidx.fragment.app.Fragment details = screen.getSupportFragmentManager().getFragments().get(0);
        screen.findViewById(R.id.reservation_details_special_instructions_view).performClick();
        // The special request opens as a child dialog fragment found by its tag.
        Diners.idleUntil(() -> details.getChildFragmentManager()
                .findFragmentByTag(ReservationDetailsFragment.SPECIAL_REQUEST_DIALOG_TAG) != null);
    }

    @Test
    public void theContactsPickedAreTextedTheInvitation() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        Date time = new Date(System.currentTimeMillis() + 3 * DAY);
        Diners.book(server, Diners.ANA_GPID, 603, 101, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(time), 4);
        // Contacts permission and a contacts provider let the picker list the contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactPickerTest.Contacts.class, ContactsContract.AUTHORITY);
        // An activity that accepts SENDTO with the smsto scheme is registered so that the
        // invitation's text intent resolves.
        ComponentName sms = new ComponentName("sms.app", "Sms");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("smsto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, sendTo);

        ReservationDetailsActivity screen = Robolectric.buildActivity(ReservationDetailsActivity.class,
                ReservationDetailsActivity.startFromProfile(RuntimeEnvironment.getApplication(), booked(603, time, "Trattoria Lanterna"))).setup().get();
        View invite = screen.findViewById(R.id.invite_friends_button);
        // The invite button is usable only once the details have loaded.
        Diners.idleUntil(() -> invite.getVisibility() == View.VISIBLE && invite.isEnabled());
        invite.performClick();
        Intent[] started = new Intent[1];
        // A one-slot array lets the lambda keep the first started intent; once it is set, later
        // polls return true without reading the queue again.
        Diners.idleUntil(() -> started[0] != null || (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ContactPickerActivity.class.getName(), started[0].getComponent().getClassName());

        // Beth and zoe are picked and sent.
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, started[0]).setup().get();
        RecyclerView contacts = picker.findViewById(R.id.contacts_recycler_view);
        Diners.idleUntil(() -> {
            // RecyclerView binds rows only after measure and layout, so both run on each poll
            // before the item count is checked.
            contacts.measure(0, 0);
            contacts.layout(0, 0, 1080, 2000);
            return contacts.getAdapter().getItemCount() == 3;
        });
        // Positions 0 and 2 are picked, leaving position 1 out.
        contacts.findViewHolderForAdapterPosition(0).itemView.performClick();
        contacts.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_item_send_invites);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the details screen, which then starts the text.
        shadowOf(screen).receiveResult(started[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent text = shadowOf(screen).getNextStartedActivity();
        // The picked numbers are joined with ";" in one smsto address.
        assertEquals("smsto:4155550133;+14155550111", text.getDataString());
        // The body carries the invitation link built from restaurant 101, confirmation 603 and the
        // token from booked.
        assertTrue(text.getStringExtra("sms_body").contains("opentable://invitation?restaurantid=101&confirmationnumber=603&token=tok-603"));
    }
}
