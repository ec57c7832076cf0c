/*
 * Exercises CreateAvailabilityAlertActivity from launch to the alerts the server keeps, with the
 * stub server started for each test. Every alert event the app component's interactor publishes is
 * collected into events from setUp on, so a test can check what the screens were told. The main
 * test signs in, opens the screen with the restaurant mapped from a profile load, picks party and
 * window on the spinners and saves, then reloads the profile to read the stored alerts. The other
 * test skips sign-in and checks the screen's validation and sign-in messages.
 */
package com.opentable.activities.restaurant.info.availabilityalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.opentable.Constants;
import com.opentable.R;
import com.opentable.activities.restaurant.info.RestaurantInfoFragmentInteractor;
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto;
import com.opentable.data.adapter.mapper.RestaurantMapper;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest;
import com.opentable.dataservices.provider.AuthProvider;
import com.opentable.di.AppComponentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** "Notify me": an availability alert set on a restaurant, kept by the server and told to the screens. */
@RunWith(RobolectricTestRunner.class)
public class CreateAvailabilityAlertActivityTest {
    private final List<AvailabilityAlertInteractor.AvailabilityAlertEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        // Subscribing before any test action means the first alert event of a test lands at index
        // 0.
        AppComponentHolder.appComponent.availabilityAlertInteractor().getAvailabilityAlertBehaviorSubject().subscribe(events::add);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Polls up to 500 rounds, idling the main looper and then sleeping 10 ms each, so posted
     * callbacks and network replies can arrive; unlike Diner.waitFor it fails the test if the
     * condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn() throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The success and error callbacks both store into answer, so the wait ends on either; an
        // error object then fails the cast to Auth below.
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName("ana.diner@example.com");
        provider.setPassword("Tables4two!");
        provider.fetch();
        await(() -> answer.get() != null);
        Account account = new Account("ana.diner@example.com", Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Adds the account without a password and stores the returned access token as its token of
        // the app's account type, where the screen is expected to look for a signed-in user.
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
    }

    /**
     * Loads restaurant 101 through the interactor; used both to build the launch intent and, after
     * saving, to read back the alerts the server attached to the profile.
     */
    private RestaurantAvailability profile() {
        return new RestaurantInfoFragmentInteractor(AppComponentHolder.appComponent.retrofit())
                .loadRestaurant(new RestaurantRequest(101, "2026-12-22T19:00", 2, false, "123", false, true, false, null, null))
                .blockingGet();
    }

    /** The alert screen as the profile opens it for a new alert. */
    private CreateAvailabilityAlertActivity open() {
        Intent intent = CreateAvailabilityAlertActivity.start(RuntimeEnvironment.getApplication())
                .putExtra("restaurant", RestaurantMapper.getInstance().restaurantFrom(profile()));
        return Robolectric.buildActivity(CreateAvailabilityAlertActivity.class, intent).setup().get();
    }

    @Test
    public void setsAnAlertThatTheProfileThenShows() throws InterruptedException {
        signIn();
        CreateAvailabilityAlertActivity activity = open();
        ((Spinner) activity.findViewById(R.id.alert_party)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.alert_start)).setSelection(36);
        ((Spinner) activity.findViewById(R.id.alert_end)).setSelection(42);
        // Spinner positions are zero-based: party index 3 is expected to save a party of 4, and
        // start 36 and end 42, six entries apart, a window of exactly three hours.
        activity.findViewById(R.id.alert_save).performClick();

        // Saving is asynchronous, so the test waits for the activity to finish before reading its
        // result code.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(AvailabilityAlertInteractor.EventType.CREATE, events.get(0).getType());
        List<AvailabilityAlertDto> kept = profile().getAvailabilityAlerts();
        assertEquals(1, kept.size());
        assertEquals(4, kept.get(0).getPartySize());
        // 3 * 60 * 60 * 1000 is three hours in milliseconds, compared with the stored end minus
        // start.
        assertEquals(3 * 60 * 60 * 1000L, kept.get(0).getEndDateTime().getTime() - kept.get(0).getStartDateTime().getTime());
    }

    @Test
    public void withoutSignInOrWithAnEmptyWindowNothingIsSet() throws InterruptedException {
        CreateAvailabilityAlertActivity activity = open();
        ((Spinner) activity.findViewById(R.id.alert_start)).setSelection(40);
        ((Spinner) activity.findViewById(R.id.alert_end)).setSelection(40);
        // An equal start and end, both index 40, are refused on the screen with the
        // end-before-start message.
        activity.findViewById(R.id.alert_save).performClick();
        TextView message = activity.findViewById(R.id.alert_message);
        assertEquals(activity.getString(R.string.availability_alert_end_before_start), message.getText().toString());

        ((Spinner) activity.findViewById(R.id.alert_end)).setSelection(41);
        // With the end one entry later the window passes validation, but with no signed-in user
        // the screen is expected to show the sign-in message instead of saving, and no alert event
        // is published.
        activity.findViewById(R.id.alert_save).performClick();
        await(() -> message.getText().toString().equals(activity.getString(R.string.availability_alert_sign_in)));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(events.isEmpty());
    }
}
