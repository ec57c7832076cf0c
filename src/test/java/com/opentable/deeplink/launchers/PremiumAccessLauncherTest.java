/*
 * Follows deep links through the ParseDeepLink activity against a stub server and checks which
 * screens it starts. A Robolectric shadow on TaskStackBuilder keeps intents started as a task
 * stack in a static list, and follow joins those with activities started one at a time, in start
 * order. The first test builds the premium screen from the last intent, waits for the adapter's
 * first page, then asks the fragment's presenter for more. The second test checks that an
 * unmatched path is handed back as a VIEW intent. Each test starts from a cleared list, a fresh
 * stub server and a fixed date, time and party size.
 */
package com.opentable.deeplink.launchers;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.opentable.OpenTableApplication;
import com.opentable.ParseDeepLink;
import com.opentable.R;
import com.opentable.activities.Home;
import com.opentable.premium.PremiumAccessActivity;
import com.opentable.premium.PremiumAccessAdapter;
import com.opentable.premium.PremiumAccessFragment;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The premium access link opens home with the premium collection on top, whose restaurants come a
 * page at a time from the server; a link the server doesn't know goes back to the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PremiumAccessLauncherTest.RecordedTaskStack.class)
public class PremiumAccessLauncherTest {

    /** Robolectric records no activities started as a task stack: this keeps them. */
    @Implements(TaskStackBuilder.class)
    public static class RecordedTaskStack {
        /**
         * Shared by every shadowed builder and kept across tests, which is why setUp clears it
         * before anything runs.
         */
        static final List<Intent> started = new ArrayList<>();
        /**
         * Robolectric injects the real builder here so that the shadow can read its intents.
         */
        @RealObject
        private TaskStackBuilder real;

        /**
         * Replaces the real start: the intents are recorded in their stack order and nothing is
         * launched.
         */
        @Implementation
        protected void startActivities(Bundle options) {
            started.addAll(Arrays.asList(real.getIntents()));
        }
    }

    @Before
    public void setUp() {
        RecordedTaskStack.started.clear();
        StubServer.start(RuntimeEnvironment.getApplication());
        // Fixes the global date, time and party size so the collection's requests do not depend on
        // the day the test runs.
        OpenTableApplication.getGlobalDTPState().postNewDateTime(nextWednesdayAt(19), true);
        OpenTableApplication.getGlobalDTPState().postNewCovers(2);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The feature configuration lives in a process-wide manager, so resetting it keeps one
        // test's configuration from reaching the next.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    /** Follows the link and answers every screen that the parser started, in order. */
    private static List<Intent> follow(String link) throws InterruptedException {
        ActivityController<ParseDeepLink> parser =
                Robolectric.buildActivity(ParseDeepLink.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // The parser finishes once it has routed the link, and some of its starts may still be
        // pending before then.
        await(() -> parser.get().isFinishing());
        // Task stack intents come first. Single starts are drained after them, and
        // getNextStartedActivity removes each intent as it returns it, so the loop ends on null.
        List<Intent> started = new ArrayList<>(RecordedTaskStack.started);
        for (Intent next; (next = shadowOf(parser.get()).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    @Test
    public void thePremiumLinkOpensTheCollectionPageByPage() throws InterruptedException {
        List<Intent> started = follow("https://www.opentable.com/premiumaccess");
        // The last intent started is the screen on top.
        Intent premium = started.get(started.size() - 1);
        assertEquals(PremiumAccessActivity.class.getName(), premium.getComponent().getClassName());
        // Two starts, Home then the collection, so Home sits under the premium screen.
        assertEquals(2, started.size());
        assertEquals(Home.getActivityClass().getName(), started.get(0).getComponent().getClassName());

        PremiumAccessActivity screen = Robolectric.buildActivity(PremiumAccessActivity.class, premium).setup().get();
        RecyclerView list = screen.findViewById(R.id.premium_recycler_view);
        // the collection's 3 restaurants come in pages of 2
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        PremiumAccessAdapter adapter = (PremiumAccessAdapter) list.getAdapter();
        assertEquals("Trattoria Lanterna", adapter.getItemRange(0, 1).get(0).getName());
        PremiumAccessFragment fragment = (PremiumAccessFragment) screen.getSupportFragmentManager().findFragmentByTag("PremiumAccessFragment");
        // Paging is driven through the presenter instead of by scrolling. A count of 3 shows that
        // the second page was appended after the first.
        fragment.getPresenter().loadMoreRestaurants();
        await(() -> adapter.getItemCount() == 3);
    }

    @Test
    public void anUnknownLinkGoesBackToTheBrowser() throws InterruptedException {
        // With no matching route, the parser starts one browser VIEW of the same URL. The last
        // assertion checks that this intent carries a selector.
        List<Intent> started = follow("https://www.opentable.com/premiumaccess/nothing-here");
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("https://www.opentable.com/premiumaccess/nothing-here", started.get(0).getDataString());
        assertNotNull(started.get(0).getSelector());
    }
}
