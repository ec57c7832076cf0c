/*
 * Drives the dining programmes benefits screen against a stub server for different diners and
 * reads the visibility and labels of its views. The diners are signed in through the test Diners
 * helper. open waits for the verify button, since the screen fills in after the server answers.
 * One test edits the stub server's user data while the screen is open, showing that verifying asks
 * for the programmes again. Two tests open the Chase info directly for an unverified and a
 * verified diner, and one test that signs no one in is sent to phone login.
 */
package com.opentable.diningprograms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.helpers.UserDetailManager;
import com.opentable.login.PhoneLoginActivity;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiningProgramsActivityTest {
    /**
     * Kept so a test can change the stub server's data while the screen is running.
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

    private static DiningProgramsActivity open() throws InterruptedException {
        DiningProgramsActivity activity = Robolectric.buildActivity(DiningProgramsActivity.class).setup().get();
        // The button appears only once the screen has been filled from the server's answer.
        Diners.idleUntil(() -> activity.findViewById(R.id.visa_dining_verify_button) != null);
        return activity;
    }

    private static int visibility(DiningProgramsActivity activity, int id) {
        // Returns VISIBLE, INVISIBLE or GONE. If the id is not in the current layout, the call
        // fails with a null pointer.
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void benefitsShowTheProgrammesTheDinerIsVerifiedFor() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        DiningProgramsActivity activity = open();
        // Ana holds Visa dining and Visa events, not Chase
        assertEquals(View.VISIBLE, visibility(activity, R.id.visa_dining_benefits_check));
        assertEquals(View.GONE, visibility(activity, R.id.chase_dining_benefits_check_v2));
        assertEquals(View.VISIBLE, visibility(activity, R.id.visa_dining_verify_button));
    }

    @Test
    public void verifyingAsksForTheDinersProgrammesAgain() throws InterruptedException {
        Diners.signIn("ben.eats@example.com", "Oysters&Wine9");
        // The user is loaded and awaited before the screen opens, so the screen starts from Ben's
        // stored programmes, which lack Chase.
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        DiningProgramsActivity activity = open();
        assertEquals(View.GONE, visibility(activity, R.id.chase_dining_benefits_check_v2));
        // the bank has confirmed Ben's card since
        server.data.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonObject("diningPrograms").addProperty("chase", true);

        activity.findViewById(R.id.visa_dining_verify_button).performClick();
        Diners.idleUntil(() -> activity.findViewById(R.id.chase_dining_benefits_check_v2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(activity, R.id.visa_dining_verify_button));
    }

    @Test
    public void anUnverifiedDinerSeesTheVerifyCallToAction() throws InterruptedException {
        Diners.signIn("ben.eats@example.com", "Oysters&Wine9");
        DiningProgramsActivity activity = open();
        // Opens the Chase info as the landing page's learn-more would, without going through that
        // page.
        activity.handleLearnMoreFromChaseLandingPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign in to verify", ((TextView) activity.findViewById(R.id.chase_dining_verify_button)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.chase_dining_no_thanks));

        // No thanks closes the info, and the benefits text becomes visible again.
        activity.findViewById(R.id.chase_dining_no_thanks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.visa_dining_benefits_text));
    }

    @Test
    public void aVerifiedDinerOnlyClosesTheInfo() throws InterruptedException {
        Diners.signIn("chloe.m@example.com", "PastaNight7");
        DiningProgramsActivity activity = open();
        activity.handleLearnMoreFromChaseLandingPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Close", ((TextView) activity.findViewById(R.id.chase_dining_verify_button)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.chase_dining_no_thanks));
    }

    @Test
    public void aSignedOutDinerSignsInToVerify() throws InterruptedException {
        // This test signs no one in, so verifying first sends the diner to phone login.
        DiningProgramsActivity activity = open();
        activity.findViewById(R.id.visa_dining_verify_button).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
