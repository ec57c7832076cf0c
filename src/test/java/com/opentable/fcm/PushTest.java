/*
 * Robolectric tests of push handling against a StubServer. They cover token registration, turning
 * delivered push data into a posted notification, following that notification's intent through the
 * home screen to reservation details, writing a review afterward, and ignoring an unknown push
 * type. deliver builds the data map, passes it to PushService.deliver and checks that the returned
 * intent was started as a service. It then runs the messaging service with that intent and returns
 * every notification posted. Asynchronous work is awaited by idling the main looper, alone or with
 * short sleeps. tearDown resets the shared feature config that a test may change.
 */
package com.opentable.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.opentable.R;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.activities.review.SubmitReviewActivity;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.gcm.GcmRegistrationHelper;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import pushservice.PushService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server is kept so that tests can read what it stored in server.data.
        server = StubServer.start(app);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // FeatureConfigManager.get() returns a shared instance, so it is reset here to keep one
        // test's setting out of the next.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    @Test
    public void registersThePushTokenForTheDinerOnce() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FcmRegistrationHelper helper = new FcmRegistrationHelper(activity);
        helper.setEmail("ana.diner@example.com");
        // Before any token is stored, both the instance check and the static check of the older
        // helper report that registration is needed.
        assertTrue(helper.shouldRegister());
        assertTrue(GcmRegistrationHelper.shouldRegister());
        AtomicReference<Object> outcome = new AtomicReference<>();
        helper.setFcmRegistrationListener(new FcmRegistrationHelper.FcmRegistrationListener() {
            @Override
            public void onFirebaseRegistrationError(Exception ex) {
                outcome.set(ex);
            }

            @Override
            public void onFirebaseRegistrationSuccess(String registrationId) {
                outcome.set(registrationId);
            }
        });
        helper.register();
        // Up to 500 rounds of idling plus 10 ms, about five seconds, stopping as soon as either
        // callback has set outcome.
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Success passes the token that PushService gives for this app. A failure would store an
        // Exception instead and fail this equality.
        assertEquals(PushService.token(app), outcome.get());
        // The server keeps push tokens keyed by the email that was set on the helper.
        assertEquals(PushService.token(app), server.data.getAsJsonObject("pushTokens").get("ana.diner@example.com").getAsString());
        // After a successful registration both checks turn false, so no second registration is
        // requested.
        assertFalse(helper.shouldRegister());
        assertFalse(GcmRegistrationHelper.shouldRegister());
    }

    private List<Notification> deliver(String type, String props) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", "Your table tonight");
        data.put("message", "Trattoria Lanterna at 7:00 PM");
        data.put("props", props);
        Intent message = PushService.deliver(app, data);
        // getNextStartedService consumes the recorded start, so this check can be made only once.
        assertEquals(message, shadowOf(app).getNextStartedService());
        // The service is created and started by hand with the same intent, using flags 0 and start
        // id 1.
        Robolectric.buildService(OpenTableMessagingService.class, message).create().startCommand(0, 1);
        // Returns every notification posted so far, not only the latest one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aReservationPushPostsANotificationThatOpensTheReservationFromHome() throws InterruptedException {
        // after a restart: the diner is signed in, but none of her reservations is held yet
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // The booking is set one day ahead of now, formatted to the minute in the device's default
        // zone.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L));
        Diners.book(server, Diners.ANA_GPID, 5501, 101, tomorrow, 2);
        List<Notification> posted = deliver("reservation", "{\"rid\":101,\"confNumber\":\"5501\",\"resoId\":\"r-5501\"}");
        assertEquals(1, posted.size());
        assertEquals("Your table tonight", shadowOf(posted.get(0)).getContentTitle().toString());
        // getSavedIntent gives the intent that the notification's PendingIntent wraps.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(BottomNavigationHomeActivity.class.getName(), opens.getComponent().getClassName());
        // The rid and confNumber from the push's props JSON come back as fields of the parcelable
        // extra.
        ReservationDeepLinkProperties props = opens.getParcelableExtra(OpenTableMessagingService.EXTRA_RESO_DEEP_LINK_PROPS);
        assertEquals(101, props.getRid());
        assertEquals("5501", props.getConfNumber());

        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class, opens).setup().get();
        AtomicReference<Intent> details = new AtomicReference<>();
        // The started intent is captured once, because getNextStartedActivity consumes it and a
        // later poll would get null.
        Diners.idleUntil(() -> {
            if (details.get() == null) {
                details.set(shadowOf(home).getNextStartedActivity());
            }
            return details.get() != null;
        });
        assertEquals(ReservationDetailsActivity.class.getName(), details.get().getComponent().getClassName());
        // The confirmation string "5501" from the push ends up as the long 5501 on the Reservation
        // passed to details.
        assertEquals(5501L, details.get().<Reservation>getParcelableExtra("reservation").getConfirmationNumber());
    }

    /** With the app not running, Chloe's push -> details -> back home, her past reservation's review is stored. */
    @Test
    public void aReviewAfterAPushStartIsStored() throws InterruptedException {
        // the push starts the process: the launcher never runs in it
        FeatureConfigManager.get().setFeatureConfig(null);
        Diners.signIn("chloe.m@example.com", "PastaNight7");
        Intent opens = shadowOf(deliver("reservation", "{\"rid\":101,\"confNumber\":\"3101\",\"resoId\":\"r-3101\"}").get(0).contentIntent).getSavedIntent();
        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class, opens).setup().get();
        AtomicReference<Intent> details = new AtomicReference<>();
        Diners.idleUntil(() -> {
            if (details.get() == null) {
                details.set(shadowOf(home).getNextStartedActivity());
            }
            return details.get() != null;
        });
        // The details screen is run from creation to destruction, as when the diner goes back to
        // home.
        Robolectric.buildActivity(ReservationDetailsActivity.class, details.get()).setup().pause().stop().destroy();

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_reservations);
        RecyclerView list = home.findViewById(R.id.reservation_list);
        AtomicReference<View> write = new AtomicReference<>();
        Diners.idleUntil(() -> {
            // measure(0, 0) passes UNSPECIFIED for both dimensions; layout then fixes the list at
            // 1080 by 1920.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View section = list.getChildAt(i).findViewById(R.id.additional_section);
                // A visible additional section on a row marks the review entry; if several are
                // visible, the last row scanned wins.
                if (section != null && section.getVisibility() == View.VISIBLE) {
                    write.set(section);
                }
            }
            return write.get() != null;
        });
        write.get().performClick();
        // The review screen is built from the intent that home started for a result when the
        // section was clicked.
        SubmitReviewActivity review = Robolectric.buildActivity(SubmitReviewActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // All six rating bars are set to 4 before the first next.
        for (int id : new int[] {R.id.ratingbar_overall, R.id.ratingbar_food, R.id.ratingbar_service, R.id.ratingbar_ambiance, R.id.ratingbar_value, R.id.ratingbar_noise}) {
            ((RatingBar) review.findViewById(id)).setRating(4);
        }
        // The first next moves from the ratings to the comment step; the second, below, submits
        // the review.
        review.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = "Warm room, quick service and a ragu worth the trip across town on a cold night.";
        ((EditText) review.findViewById(R.id.review_comment_edittext)).setText(text);
        review.findViewById(R.id.nav_next).performClick();
        Diners.idleUntil(review::isFinishing);
        // The review is read from the first reservation in the server data, which must be the one
        // with confirmation 3101.
        JsonObject reservation = server.data.getAsJsonArray("reservations").get(0).getAsJsonObject();
        assertEquals(3101, reservation.get("confirmationNumber").getAsInt());
        assertEquals(text, reservation.getAsJsonObject("review").get("review").getAsString());
    }

    @Test
    public void aPushOfAnUnknownTypeIsIgnored() {
        // A type with no handling posts no notification at all.
        assertTrue(deliver("hologram", "{\"rid\":101}").isEmpty());
    }
}
