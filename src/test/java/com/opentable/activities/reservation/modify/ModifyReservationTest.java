/*
 * Tests changing a booked reservation end to end against the StubServer. A diner signs in and
 * books a held slot for four at 19:00 a few days ahead, then the modify screen changes the party
 * to two and the time to half an hour later. The stored reservation is then looked up in the
 * server's JSON data by confirmation number. The test checks the new time and party, and checks
 * that the phone number given at booking is unchanged. setUp starts the server before the test and
 * tearDown stops it afterward.
 */
package com.opentable.activities.reservation.modify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.adapter.ReservationTransactionAdapter;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLockRequest;
import com.opentable.di.AppComponentHolder;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

/** Changing a booked reservation on the modify screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModifyReservationTest {
    /**
     * Set by StubServer.start; its data JsonObject is read at the end to see what the server
     * stored.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aNewTimeAndTheSheetsPartyAreHeldAndTheBookedPhoneStays() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // The booking adapter below takes the current user, so the test waits until that user
        // reports being logged in before booking.
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        // Now plus three days at 19:00:00.000; for example, a Friday plus three days is a Monday,
        // which the next step moves to Tuesday. Seconds and milliseconds are zeroed so the minute
        // string compared at the end matches exactly.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, 3);
        if (at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            at.add(Calendar.DAY_OF_YEAR, 1); // the restaurant is closed on Mondays
        }
        at.set(Calendar.HOUR_OF_DAY, 19);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Minute precision, the same shape as the stored dateTime string; Locale.US keeps the
        // digits and separators fixed whatever the device locale.
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);

        // Booked with a phone, as the confirmation screen books a held slot.
        SlotLock lock = AppComponentHolder.appComponent.slotLockRepository()
                .lockSlot(101, new SlotLockRequest(at.getTime(), 4, null, null, ReservationType.Standard)).blockingGet();
        // The booking request points at the lock just taken at restaurant 101 for four, and adds
        // the phone that must survive the modification.
        MakeRequest make = new MakeRequest();
        make.setRid(101);
        make.setSlotLockId(lock.getId());
        make.setPhoneNumber("4155550201");
        make.setPhoneCountryId("US");
        // A one-element array lets the anonymous listener hand the reservation out, since it can
        // only capture effectively final locals.
        Reservation[] booked = new Reservation[1];
        // The adapter needs an activity, so a plain AppCompatActivity is built and set up only to
        // host it.
        ReservationTransactionAdapter booking = new ReservationTransactionAdapter(make, null, UserDetailManager.get().getUser(),
                Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        booking.setOnSuccessListener(new ReservationTransactionAdapter.OnSuccessListener() {
            @Override public void onStartProgress() { }
            @Override public void onSuccess(Reservation reservation) { booked[0] = reservation; }
            @Override public void onEndProgress() { }
            @Override public void onError(String errorType) { }
        });
        booking.fetchResponse();
        Diners.idleUntil(() -> booked[0] != null);

        // The modify screen is opened with the intent its Companion.start builds from the
        // reservation that was just booked.
        ModifyReservationActivity screen = Robolectric.buildActivity(ModifyReservationActivity.class,
                ModifyReservationActivity.Companion.start(RuntimeEnvironment.getApplication(), booked[0])).setup().get();
        // The party of two is picked on the date/time/party sheet.
        screen.findViewById(R.id.dtp_button).performClick();
        // Idling the main looper lets the sheet's fragment transaction run, so the lookup by tag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("restaurant_dtp");
        ((NumberPicker) sheet.requireView().findViewById(R.id.dtp_party)).setValue(2);
        sheet.requireView().findViewById(R.id.dtp_done).performClick();
        // Waiting until the presenter's availability request carries party two shows the sheet's
        // choice reached the presenter before a time is picked.
        Diners.idleUntil(() -> screen.presenter.getAvailabilityRequest().getPartySize() == 2);

        // 30 * 60 * 1000 = 1,800,000 ms, so 19:00 becomes 19:30.
        Date later = new Date(at.getTimeInMillis() + 30 * 60 * 1000);
        screen.presenter.timeSlotSelected(new TimeSlot(later), false);
        screen.presenter.submitModifications();
        // The test treats the screen finishing as the end of the submitted modification.
        Diners.idleUntil(screen::isFinishing);

        // When several entries match, the last one is kept; when none matches, stored stays null
        // and the checks below throw.
        JsonObject stored = null;
        for (JsonElement r : server.data.getAsJsonArray("reservations")) {
            if (r.getAsJsonObject().get("confirmationNumber").getAsLong() == booked[0].getConfirmationNumber()) {
                stored = r.getAsJsonObject();
            }
        }
        assertEquals(minutes.format(later), stored.get("dateTime").getAsString());
        assertEquals(2, stored.get("partySize").getAsInt());
        // The modify flow never sets a phone, so the number from the booking must still be stored.
        assertEquals("4155550201", stored.get("phoneNumber").getAsString());
    }
}
