/*
 * Tests BookingHelper: it takes a picked slot and asks the slot-lock repository to hold it at the
 * StubServer. Then it opens the confirmation screen, or shows a dialog when the lock is refused or
 * the diner already has a reservation that day. setUp builds a host AppCompatActivity and a helper
 * for restaurant 101, and hands it that activity through onActivityCreated. tearDown removes the
 * reservation r-1 that two tests add, then stops the server. Slots come from a real availability
 * fetch in slotAt, and started intents are read from Robolectric's record of the host.
 */
package com.opentable.activities.restaurant.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.di.AppComponentHolder;
import com.opentable.activities.reservation.modify.ModifyReservationActivity;
import com.opentable.dialogs.reservations.DoubleTroubleDialog;
import com.opentable.dialogs.reservations.ReservationOverrideDialog;
import com.opentable.helpers.BookingArguments;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Restaurant;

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
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** From a picked slot to the confirmation screen: the slot is held, conflicts are offered to be replaced or changed. */
@RunWith(RobolectricTestRunner.class)
public class BookingHelperTest {
    /**
     * Set by StubServer.start; tests count its slotLocks array to see what is held.
     */
    private StubServer server;
    private AppCompatActivity activity;
    private BookingHelper helper;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        helper = new BookingHelper(AppComponentHolder.appComponent.slotLockRepository())
                .setRestaurant(restaurant(101, "Trattoria Lanterna"));
        // Gives the helper its host activity before any test asks it to launch anything.
        helper.onActivityCreated(activity);
    }

    @After
    public void tearDown() {
        // UserDetailManager is reached through get() rather than rebuilt for each test, so the r-1
        // added by held() is removed here.
        UserDetailManager.get().removeReservation("r-1");
        StubServer.stop();
    }

    private static Restaurant restaurant(int id, String name) {
        Restaurant restaurant = new Restaurant();
        restaurant.setId(id);
        restaurant.setName(name);
        return restaurant;
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms (about 5 s of real time), then
     * a final check that fails the test on a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The slot at that time as the profile lists it for the party. */
    private static BookingArguments slotAt(String time, int party) {
        AvailabilityRequest request = new AvailabilityRequest();
        // singletonList is immutable, so it is copied into an ArrayList before being handed to the
        // request.
        request.setRids(new ArrayList<>(Collections.singletonList("101")));
        request.setDateTime(time);
        request.setPartySize(party);
        AvailabilityResult result = new RestaurantInfoFragmentInteractor(AppComponentHolder.appComponent.retrofit())
                .fetchFullAvailability(request).blockingGet();
        String wanted = time.replace('T', ' ');
        // Formats in the default time zone, the same zone held() parses in, so both sides compare
        // alike.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (TimeSlot slot : result.getAvailability().getTimeSlots()) {
            if (format.format(slot.getDateTime()).equals(wanted)) {
                BookingArguments arguments = new BookingArguments();
                arguments.setTimeslots(Collections.singletonList(slot));
                arguments.setPartySize(party);
                return arguments;
            }
        }
        throw new AssertionError("no slot at " + time);
    }

    /**
     * getNextStartedActivity hands out each intent once, so the first one found is kept across
     * polls and returned.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aTappedSlotIsHeldAndTheConfirmationOpensWithIt() throws Exception {
        helper.launchConfirmationWithDoubleTrouble(activity, slotAt("2026-12-22T19:00", 2));

        Intent confirmation = nextStarted();
        assertEquals("com.opentable.activities.ConfirmReservation", confirmation.getComponent().getClassName());
        SlotLock lock = confirmation.getParcelableExtra("slotLock");
        MakeRequest request = confirmation.getParcelableExtra("makeRequest");
        // The booking request must point at the same lock the confirmation screen received.
        assertEquals(lock.getId(), request.getSlotLockId());
        assertEquals(101, request.getRid());
        assertEquals(2, request.getPartySize());
        // Exactly one slot lock is held on the server after the tap.
        assertEquals(1, server.data.getAsJsonArray("slotLocks").size());

        // Leaving without booking lets the table go.
        helper.clearSlotLocks(null);
        // Clearing the locks removes them from the server, so the slotLocks array empties.
        await(() -> server.data.getAsJsonArray("slotLocks").size() == 0);
    }

    @Test
    public void aSlotWhoseTablesAreAllHeldShowsTheServersReason() throws Exception {
        // The restaurant has two tables a slot: two diners hold them first.
        helper.requestSlotLock(activity, 101, slotAt("2026-12-22T19:00", 2), false, false);
        // Each successful lock opens the confirmation, whose intent is consumed here; onResume is
        // then called, as when the host comes back to the front, before the next request.
        nextStarted();
        helper.onResume();
        // A second hold on the same time, this time for four, leaves the server holding two locks.
        helper.requestSlotLock(activity, 101, slotAt("2026-12-22T19:00", 4), false, false);
        nextStarted();
        helper.onResume();

        // The third request is refused: the dialog must show the server's message, and the lock
        // count stays at two.
        helper.launchConfirmationWithDoubleTrouble(activity, slotAt("2026-12-22T19:00", 2));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This time is no longer available. Please pick another time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, server.data.getAsJsonArray("slotLocks").size());
    }

    @Test
    public void withoutOverridesABookingTheSameDayAsAnotherOffersToChangeThatOne() throws Exception {
        // The diner already has r-1 at noon on the same day as the 19:00 slot, at restaurant 102.
        UserDetailManager.get().upsertReservation(held());

        helper.launchConfirmationWithDoubleTrouble(activity, slotAt("2026-12-22T19:00", 2));
        // Idling lets the dialog's fragment transaction run; the slot must not have opened the
        // confirmation.
        shadowOf(Looper.getMainLooper()).idle();
        DoubleTroubleDialog dialog = (DoubleTroubleDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(DoubleTroubleDialog.TAG);
        assertNotNull(dialog);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Confirming the dialog opens the modify screen for the existing reservation instead of a
        // new booking.
        dialog.getView().findViewById(R.id.confirm_action_button).performClick();
        assertEquals(ModifyReservationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static ReservationHistoryItem held() throws Exception {
        ReservationHistoryItem held = new ReservationHistoryItem();
        held.setId("r-1");
        held.setConfirmationNumber(111L);
        // Parsed in the default time zone, seven hours before the slot on the same day.
        held.setDateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).parse("2026-12-22T12:00"));
        held.setType(ReservationType.Standard);
        held.setRestaurant(restaurant(102, "Other"));
        return held;
    }

    @Test
    public void aBookingTheSameDayAsAnotherOffersToReplaceIt() throws Exception {
        UserDetailManager.get().upsertReservation(held());
        // With overrides allowed, the conflict offers replacement through
        // ReservationOverrideDialog, found through the activity's framework fragment manager
        // rather than the support one.
        helper.setAllowOverrides(true);

        helper.launchConfirmationWithDoubleTrouble(activity, slotAt("2026-12-22T19:00", 2));
        shadowOf(Looper.getMainLooper()).idle();
        ReservationOverrideDialog dialog = (ReservationOverrideDialog) activity.getFragmentManager()
                .findFragmentByTag(ReservationOverrideDialog.TAG);
        assertNotNull(dialog);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        dialog.getView().findViewById(R.id.confirm_action_button).performClick();
        Intent confirmation = nextStarted();
        // Confirming the replacement opens the confirmation with the override-existing-resos extra
        // set to true.
        assertTrue(confirmation.getBooleanExtra("override-existing-resos", false));
    }
}
