/*
 * Robolectric tests for the rewards hub fragment against the StubServer, each hub hosted in a
 * fresh AppCompatActivity. signIn goes through Diners, reloads the user and idles until the user
 * has a loyalty status, so openHub must come after it for the hub to show a signed-in diner.
 * openHub builds a new activity on each call and replaces the activity field, so lookups of
 * started activities and fragments go through the latest hub. The tests cover enrolling, redeeming
 * through a browser tab, an altered loyalty status, a diner short of the first reward tier and a
 * signed-out diner.
 */
package com.opentable.rewards_hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.user.CurrentTierProgress;
import com.opentable.dataservices.mobilerest.model.user.LoyaltyStatus;
import com.opentable.dataservices.mobilerest.model.user.NextTierProgress;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RewardsHubFragmentTest {
    /**
     * Kept so a test can read the server's data after a request has changed it.
     */
    private StubServer server;
    /**
     * Set by openHub to the host of the most recently opened hub.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        // no browser with a Custom Tabs service here: tabs open without a session
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void signIn(String email, String password) throws InterruptedException {
        Diners.signIn(email, password);
        UserDetailManager.get().loadUser(true);
        // Loading completes asynchronously, so idleUntil polls until the user carries a loyalty
        // status.
        Diners.idleUntil(() -> UserDetailManager.get().getUser().getLoyaltyStatus() != null);
    }

    private View openHub() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RewardsHubFragment.Companion.createInstance("test"), RewardsHubFragment.TAG).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.rewards_hub_content);
    }

    /**
     * Looks the view up by id and reads its text; a missing id or a view that is not a TextView
     * throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void joiningFlipsTheHubToTheEnrolledState() throws InterruptedException {
        signIn("ben.eats@example.com", "Oysters&Wine9");
        View hub = openHub();
        assertEquals("Join and earn points", text(hub, R.id.btn_signup));
        assertEquals("Earn points every time you dine", text(hub, R.id.earn_points_header));

        hub.findViewById(R.id.btn_signup).performClick();
        // Enrolment answers asynchronously; the sign-up button turning GONE marks the enrolled
        // state.
        Diners.idleUntil(() -> hub.findViewById(R.id.btn_signup).getVisibility() == View.GONE);
        // Reads the second entry of the server's users array, which the test takes as this diner's
        // record, and checks that the enrolment flag was written there.
        assertTrue(server.data.getAsJsonArray("users").get(1).getAsJsonObject().get("inLoyaltyProgram").getAsBoolean());
        assertTrue(UserDetailManager.get().getUser().isInLoyaltyProgram());
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomSheetRewardsHubSuccessFragment");
        assertNotNull(sheet);
        // getRootView climbs from the welcome view to the dialog's root, so text can search from
        // there by id.
        assertEquals("Welcome, Ben!", text(sheet.getDialog().findViewById(R.id.welcome_username).getRootView(), R.id.welcome_username));
        // the hub shown again: the new member's progress toward Gold, as the enrolment answered it
        assertEquals("0 of 6 reservations", text(openHub(), R.id.reservations_count));
    }

    @Test
    public void aMemberRedeemsPointsForDiningCredit() throws Exception {
        signIn(Diners.ANA, Diners.ANA_PASSWORD);
        View hub = openHub();
        assertEquals("1200 pts", text(hub, R.id.total_current_points));
        assertEquals("Gold status", text(hub, R.id.user_status_title));
        LinearLayout rows = hub.findViewById(R.id.rewards_container);
        // Three reward rows; the dining credit is the second.
        assertEquals(3, rows.getChildCount());
        // 1,200 points reach the 1,000 point tier of each reward, 800 short of the next
        View dining = rows.getChildAt(1);
        assertEquals("$8 dining credit", text(dining, R.id.dining_credit_header));

        dining.findViewById(R.id.dining_redeem_link).performClick();
        // Clicking the redeem link starts an intent on the hub's activity; its data string is the
        // redeem URL carrying the point tier.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        String url = tab.getDataString();
        assertEquals("http://127.0.0.1:18080/redeem?reward=pointredemption&source=android&points=1000", url);
        // The URL is then fetched over HTTP from the StubServer's local port, to check the page it
        // serves.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Redeem 1000 points for dining credit"));
        }
    }

    @Test
    public void aGoldMemberPartWayToGoldAgainSeesTheGoldStatus() throws InterruptedException {
        signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // Gold, no reservations in the current window yet, 3 of 6 toward Gold again
        LoyaltyStatus status = UserDetailManager.get().getUser().getLoyaltyStatus();
        NextTierProgress next = status.getNextTierProgress();
        // Only the tier name and the two progress objects differ from the loaded status; points,
        // window dates and expiring points are carried over.
        UserDetailManager.get().getUser().setLoyaltyStatus(new LoyaltyStatus("Gold", status.getPoints(),
                new CurrentTierProgress(6, 0, next.getWindowEndDate()),
                new NextTierProgress(6, 3, next.getWindowEndDate(), next.getExpirationDate()), status.getExpiringPoints()));
        View hub = openHub();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.gold_status_container).getVisibility());
        // The 0 of 6 comes from the current-window progress, not from the 3 in the next-tier
        // progress.
        assertEquals("0 of 6 reservations to keep Gold next year", text(hub, R.id.reservations_count));
    }

    @Test
    public void aDinerBelowTheFirstTierSeesHowFarAway() throws InterruptedException {
        signIn("ben.eats@example.com", "Oysters&Wine9");
        LinearLayout rows = openHub().findViewById(R.id.rewards_container);
        // This diner is 700 points short of the first row's tier, so that row's redeem link is
        // hidden.
        assertEquals("700 points away", text(rows.getChildAt(0), R.id.experiences_points_away));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.experiences_redeem_link).getVisibility());
    }

    @Test
    public void aSignedOutDinerSignsInFirst() {
        View hub = openHub();
        assertEquals("Sign in to join", text(hub, R.id.btn_signup));
        hub.findViewById(R.id.btn_signup).performClick();
        // Signed out, the button starts the phone login activity instead of enrolling.
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
