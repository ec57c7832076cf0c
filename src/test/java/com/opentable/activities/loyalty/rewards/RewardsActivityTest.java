/*
 * Tests of the rewards screen for a signed-in diner. Each test writes a point total into the stub
 * server's user data and reloads the user from the server. It then waits until the cached user
 * holds that total and only then builds RewardsActivity. The tests read the points text, the
 * subtitle and the tier progress bars.
 */
package com.opentable.activities.loyalty.rewards;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.helpers.UserDetailManager;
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
public class RewardsActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private RewardsActivity openWithPoints(int points) throws InterruptedException {
        // This edits the stub server's live JSON, taking the first user in its data to be the one
        // signed in during setUp.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("points", points);
        // The activity reads the user held by UserDetailManager, so the server change must be
        // reloaded before the activity is built.
        UserDetailManager.get().loadUser(true);
        // Without this wait the activity could render the points loaded at sign-in instead of the
        // new total.
        Diners.idleUntil(() -> UserDetailManager.get().getUser().getPoints() == points);
        return Robolectric.buildActivity(RewardsActivity.class).setup().get();
    }

    private static int progress(RewardsActivity activity, int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    @Test
    public void showsGreetingPointsAndProgressToTheNextTier() throws InterruptedException {
        RewardsActivity activity = openWithPoints(1200);
        assertEquals("1,200 points", ((TextView) activity.findViewById(R.id.dining_rewards_points)).getText().toString());
        assertEquals("Your next reward unlocks at 2,000 points",
                ((TextView) activity.findViewById(R.id.dining_rewards_points_subtitle)).getText().toString());
        // tiers of 1,000, 2,000 and 5,000 points: the first is full, the second a fifth on
        assertEquals(100, progress(activity, R.id.progress_bar1));
        // Worked: 1200 points is 200 past the 1,000 tier on a 1,000-point span up to 2,000, so
        // 200/1000 = 20.
        assertEquals(20, progress(activity, R.id.progress_bar2));
        assertEquals(0, progress(activity, R.id.progress_bar3));
        // The lock label on the second tier shows that tier's threshold, formatted with a
        // thousands separator.
        assertEquals("2,000", ((TextView) activity.findViewById(R.id.tier2_lock)).getText().toString());
    }

    @Test
    public void progressPastTheTopTierRunsToTwiceIt() throws InterruptedException {
        RewardsActivity activity = openWithPoints(7500);
        assertEquals("You have unlocked every reward tier",
                ((TextView) activity.findViewById(R.id.dining_rewards_points_subtitle)).getText().toString());
        // Worked: 7500 is past the 5,000 top tier, so the third bar is full. The fourth bar spans
        // 5,000 to 10,000, and 2,500 of that 5,000 span gives 50.
        assertEquals(100, progress(activity, R.id.progress_bar3));
        assertEquals(50, progress(activity, R.id.progress_bar4));
    }

    @Test
    public void pointsOnATierFillThatTierOnly() throws InterruptedException {
        RewardsActivity activity = openWithPoints(2000);
        // Exactly 2,000 fills the second bar but moves the third none, and the subtitle points to
        // the next threshold.
        assertEquals(100, progress(activity, R.id.progress_bar2));
        assertEquals(0, progress(activity, R.id.progress_bar3));
        assertEquals("Your next reward unlocks at 5,000 points",
                ((TextView) activity.findViewById(R.id.dining_rewards_points_subtitle)).getText().toString());
    }
}
