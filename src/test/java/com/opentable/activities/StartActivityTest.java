/*
 * Robolectric tests that drive the app from its launcher entry against a local stub server. The
 * first launch starts the intro and the bottom-navigation home together, and later launches start
 * only home. The tests then check home's tabs, email sign-in and the rewards hub. Before each
 * test, setUp starts the server and signs out; after it, tearDown stops the server and clears the
 * feature configuration. The tests chain three helpers: launch, startHome and tap. Each helper
 * builds on the one before: startHome skips past the intro that launch may return, and tap works
 * on the home that startHome builds.
 */
package com.opentable.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.opentable.R;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.helpers.LogoutHelper;
import com.opentable.rewards_hub.RewardsHubFragment;
import com.opentable.testing.Diners;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        // nobody signed in, as at the app's first start
        LogoutHelper.logout(null);
        // no browser with a Custom Tabs service here: the rewards hub's tabs open without a session
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // FeatureConfigManager is reached through a process-wide get(), so a configuration loaded
        // during one test's start would otherwise still be set when the next test begins.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    /** Starts the launcher; returns the activity it leaves on top (Robolectric gives the last started first). */
    private Intent launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume; isFinishing being true shows the start activity
        // only routes onward and closes itself.
        assertTrue(Robolectric.buildActivity(StartActivity.class, launcher).setup().get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheIntroOnceThenHomeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent resolves to StartActivity, so the tests go through the same
        // entry as the device launcher.
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());

        Intent intro = launch(app);
        assertEquals(FirstRunExperience.class.getName(), intro.getComponent().getClassName());
        // On a first start both activities are queued: the intro comes out first and home after
        // it, so home sits underneath the intro.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(BottomNavigationHomeActivity.class.getName(), home.getComponent().getClassName());
        FirstRunExperience fre = Robolectric.buildActivity(FirstRunExperience.class, intro).setup().get();
        assertFalse(fre.isFinishing());
        // Submitting the intro's first page finishes it; the second launch below then queues home
        // alone, which the null check on the queue confirms.
        fre.findViewById(R.id.page_one).findViewById(R.id.submit).performClick();
        assertTrue(fre.isFinishing());

        home = launch(app);
        assertEquals(BottomNavigationHomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        BottomNavigationHomeActivity activity = Robolectric.buildActivity(BottomNavigationHomeActivity.class, home).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        // Five menu items, and the search tab is selected when home first opens.
        assertEquals(5, tabs.getMenu().size());
        assertEquals(R.id.tab_search, tabs.getSelectedItemId());
    }

    /** Home as the launcher leaves it under the intro. */
    private BottomNavigationHomeActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = launch(app);
        // Any intent before home (the intro on a first start) is skipped; if home were never
        // queued, getNextStartedActivity would return null and the loop would fail with a
        // NullPointerException.
        while (!BottomNavigationHomeActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(BottomNavigationHomeActivity.class, started).setup().get();
    }

    /** Taps a tab; its page is the one view of the tab container, on screen. */
    private static View tap(BottomNavigationHomeActivity home, int tab) throws InterruptedException {
        home.findViewById(tab).performClick();
        ViewGroup container = home.findViewById(R.id.fragment_container);
        // Requiring exactly one child keeps the wait from passing while an outgoing and an
        // incoming page are both attached.
        Diners.idleUntil(() -> container.getChildCount() == 1 && container.getChildAt(0).isShown());
        return container.getChildAt(0);
    }

    @Test
    public void everyTabShowsItsPageAgainOnASecondVisit() throws InterruptedException {
        BottomNavigationHomeActivity home = startHome();
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        // Two rounds over every menu item, so each tab's page is built, left and then shown again.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabs.getMenu().size(); i++) {
                tap(home, tabs.getMenu().getItem(i).getItemId());
            }
        }
        // the search tab has its categories and place again, the account tab its sign-in buttons
        View search = tap(home, R.id.tab_search);
        Diners.idleUntil(() -> search.findViewById(R.id.search_start_fragment_content).isShown());
        // No location is available under Robolectric, so the search page falls back to this label.
        assertEquals("Unknown location", ((TextView) search.findViewById(R.id.search_location)).getText().toString());
        assertTrue(tap(home, R.id.tab_account).findViewById(R.id.ot_signin).isShown());
    }

    @Test
    public void signingInByEmailTurnsTheAccountTabIntoTheDinersRewardsHub() throws InterruptedException {
        BottomNavigationHomeActivity home = startHome();
        // The email button in the account tab's sign-in block starts LoginActivity for a result;
        // the next line takes that request's intent.
        tap(home, R.id.tab_account).findViewById(R.id.ot_signin).findViewById(R.id.nascar_button_layout).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        // The email field may not be in the hierarchy right after setup, so the test waits for it
        // before typing.
        Diners.idleUntil(() -> login.findViewById(R.id.userEmailEditText) != null);
        ((EditText) login.findViewById(R.id.userEmailEditText)).setText(Diners.ANA);
        // The first right-button tap submits the email and moves the screen to its password step,
        // which the next line waits for.
        login.findViewById(R.id.right_button).performClick();
        Diners.idleUntil(() -> login.findViewById(R.id.userPasswordWrapper).isShown());
        ((EditText) login.findViewById(R.id.userPasswordEditText)).setText(Diners.ANA_PASSWORD);
        login.findViewById(R.id.right_button).performClick();
        // the start loaded the server's configuration: a first sign-in accepts its terms
        Diners.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tos_accept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tos_accept).performClick();
        Diners.idleUntil(login::isFinishing);
        // Robolectric does not carry a result between separately built activities, so the login's
        // code and data are handed to home by hand.
        shadowOf(home).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // Tab fragments are tagged with their tab id as a string; after sign-in the account tab's
        // fragment is the rewards hub.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_account)) instanceof RewardsHubFragment);
        View hub = home.findViewById(R.id.rewards_hub_content);
        Diners.idleUntil(() -> "1200 pts".equals(((TextView) hub.findViewById(R.id.total_current_points)).getText().toString()));
        // the hub's own buttons work from the tab, and it is the tab's page on the next visit too
        ((ViewGroup) hub.findViewById(R.id.rewards_container)).getChildAt(1).findViewById(R.id.dining_redeem_link).performClick();
        // The second reward row's redeem link opens a page on the stub server's address that
        // carries the reward kind, the source and 1000 points.
        assertEquals("http://127.0.0.1:18080/redeem?reward=pointredemption&source=android&points=1000", shadowOf(home).getNextStartedActivity().getDataString());
        tap(home, R.id.tab_search);
        assertTrue(tap(home, R.id.tab_account).findViewById(R.id.rewards_hub_content).isShown());
    }
}
