package com.opentable.activities.reservation;

import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.opentable.R;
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        reservation.setToken("tok-" + confirmation);
        reservation.setTime(time);
        reservation.setPartySize(4);
        reservation.setReservationStatus(ReservationStatus.Pending);
        reservation.setReservationType(ReservationType.Standard);
        Restaurant restaurant = new Restaurant();
        restaurant.setId(101);
        restaurant.setName(name);
        reservation.setRestaurant(restaurant);
        return reservation;
    }

    @Test
    public void rightAfterBookingADinerWithoutTextsIsOfferedThem() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        Date time = new Date(System.currentTimeMillis() + 3 * DAY);
        Diners.book(server, Diners.ANA_GPID, 602, 101, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(time), 4);

        ReservationDetailsActivity screen = Robolectric.buildActivity(ReservationDetailsActivity.class,
                ReservationDetailsActivity.startFromConfirmReservation(RuntimeEnvironment.getApplication(),
                        booked(602, time, "Trattoria Lanterna"), null, null, false)).setup().get();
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
        String name = server.data.getAsJsonArray("restaurants").get(0).getAsJsonObject().get("name").getAsString();

        // The reservation as the list hands it on: the screen loads the rest from the server.
        ReservationDetailsActivity screen = Robolectric.buildActivity(ReservationDetailsActivity.class,
                ReservationDetailsActivity.startFromProfile(RuntimeEnvironment.getApplication(), booked(601, time, name))).setup().get();
        View root = screen.findViewById(R.id.reservation_details_container);
        List<String> texts = new ArrayList<>();
        Diners.idleUntil(() -> {
            texts.clear();
            collectTexts(root, texts);
            return texts.contains(name) && texts.contains("Table for 4 people")
                    && root.findViewById(R.id.progress).getVisibility() != View.VISIBLE;
        });

        screen.findViewById(R.id.reservation_cancel_action).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Diners.idleUntil(() -> !onServer(601));
        assertFalse(onServer(601));
    }
}
