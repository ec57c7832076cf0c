/*
 * Robolectric tests of the notifications tab in the bottom-navigation home activity, run against a
 * stub server that serves the activity feed. setUp starts the server, builds the home activity,
 * selects the notifications tab and finds its fragment. It then waits until the presenter has
 * stopped loading and the adapter has rows. The row and text helpers measure and lay out the
 * RecyclerView at a fixed size so view holders exist, then read a row's binding or a header's text
 * by adapter position. Tests check grouping under "New" and "Earlier", unread badges,
 * swipe-to-delete surviving a reload, unknown entry types, and where a tapped row navigates.
 */
package com.opentable.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentable.R;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.databinding.NotificationsItemBinding;
import com.opentable.experience.ExperienceDetailActivity;
import com.opentable.fcm.OpenTableMessagingService;
import com.opentable.fcm.ReservationDeepLinkProperties;
import com.opentable.helpers.UserDetailManager;
import com.opentable.testing.Diners;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy, and so a test can
     * hand the same activity a new intent.
     */
    private ActivityController<BottomNavigationHomeActivity> controller;
    private NotificationsFragment fragment;
    private RecyclerView list;
    /**
     * Tests change this server's JSON data directly, adding reservations and feed entries that
     * later loads return.
     */
    private StubServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup();
        BottomNavigationView navigation = controller.get().findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.tab_notifications);
        // The fragment is looked up by a tag made from the tab's resource id as a decimal string,
        // after the tab has been selected.
        fragment = (NotificationsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.tab_notifications));
        list = fragment.requireView().findViewById(R.id.activities_recycler_view);
        awaitLoaded();
    }

    @After
    public void tearDown() {
        // The feature config is reset to null after the activity is gone, so a config set during
        // one test does not carry into the next.
        controller.pause().stop().destroy();
        StubServer.stop();
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 10 ms each, so about five
     * seconds at most. It stops early once the presenter is no longer loading and the adapter
     * holds at least one item. The final assertion checks only the loading flag.
     */
    private void awaitLoaded() throws InterruptedException {
        for (int i = 0; i < 500 && (fragment.presenter.isLoading() || fragment.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(fragment.presenter.isLoading());
    }

    /**
     * Measuring at exactly 1080 by 5000 pixels and laying out makes the RecyclerView create and
     * bind holders for the rows that fit. Header rows are not ItemHolders, so for them this
     * returns null.
     */
    private NotificationsItemBinding row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder instanceof NotificationsFragment.ItemHolder ? ((NotificationsFragment.ItemHolder) holder).getItemBinding() : null;
    }

    /**
     * row(0) is called only for its idle, measure and layout side effects. Notification rows
     * answer their title text, while any other holder, such as a "New" or "Earlier" header, is
     * read as a plain TextView.
     */
    private String text(int position) {
        row(0);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder instanceof NotificationsFragment.ItemHolder
                ? row(position).activityTitle.getText().toString()
                : ((TextView) holder.itemView).getText().toString();
    }

    private void refresh() throws InterruptedException {
        fragment.presenter.refresh();
        awaitLoaded();
    }

    @Test
    public void theNotificationsTabShowsTheFeedNewestFirstUnderNewAndEarlier() {
        // Eight adapter positions: the "New" header at 0, four entries at 1 to 4, the "Earlier"
        // header at 5 and two entries at 6 and 7.
        assertEquals(8, fragment.getAdapter().getItemCount());
        assertEquals("New", text(0));
        assertTrue(text(1).startsWith("Your table at Trattoria Lanterna"));
        assertEquals("Earlier", text(5));
        assertTrue(text(7).startsWith("Bistro Sauvage replied"));
        assertEquals(View.VISIBLE, row(1).activityUnread.getVisibility());
        // A read entry's badge is INVISIBLE rather than GONE, so it still takes its layout space.
        assertEquals(View.INVISIBLE, row(3).activityUnread.getVisibility());
        assertEquals(7, fragment.presenter.getMaxItems());
    }

    @Test
    public void markAllReadClearsTheUnreadBadgesAndTheyStayClearAfterRefresh() throws InterruptedException {
        // clickMenuItem answers whether the activity handled the menu item, so a missing or
        // unhandled item fails here.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.mark_all_read));
        assertEquals(View.INVISIBLE, row(1).activityUnread.getVisibility());
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
        }
        refresh();
        // Positions 0 and 5 are headers and are skipped. Every notification row must still show no
        // badge after the list is reloaded from the server.
        for (int position : new int[]{1, 2, 3, 4, 6, 7}) {
            assertEquals(View.INVISIBLE, row(position).activityUnread.getVisibility());
        }
    }

    @Test
    public void aDeletedNotificationStaysGoneAfterRefresh() throws InterruptedException {
        // Lays the list out so that a holder exists at position 2 before it is swiped.
        row(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(2);
        // The swipe callback is invoked directly instead of a gesture, and the row leaves the
        // adapter at once, taking the count from 8 to 7.
        fragment.getSwipeToDelete().onSwiped(second, ItemTouchHelper.LEFT);
        assertEquals(7, fragment.getAdapter().getItemCount());
        // Keeps idling the main looper for about a second before the reload.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        refresh();
        assertEquals(7, fragment.getAdapter().getItemCount());
        // All seven remaining positions are checked, headers included, so the deleted entry's
        // title must not reappear anywhere.
        for (int position = 0; position < 7; position++) {
            assertFalse(text(position).startsWith("You earned 100 points"));
        }
    }

    @Test
    public void aNotificationOfAnUnknownTypeShowsNoIconAndOpensNothing() {
        // Position 4 is the last entry under "New", which the feed gives a type the app does not
        // handle.
        NotificationsItemBinding unknown = row(4);
        assertEquals("A kind of activity this app doesn't know", unknown.activityTitle.getText().toString());
        assertNull(unknown.activityIcon.getDrawable());
        unknown.getRoot().performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void tappingAReservationRestaurantOrExperienceNotificationOpensIt() throws InterruptedException {
        // Books a reservation on the stub server for the signed-in diner and adds a restaurant
        // object to the stored booking JSON.
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // as the diner's profile lists it: with its restaurant
        Diners.book(server, Diners.ANA_GPID, 5501, 101, "2030-06-01T19:00:00Z", 2).add("restaurant", JsonParser.parseString("{\"id\":101}"));
        // The user's reservations are reloaded and awaited before the tap, so the tapped
        // reservation row can be matched to a loaded reservation.
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> !UserDetailManager.get().getUser().getLegacyReservations().isEmpty());
        ShadowActivity home = shadowOf(controller.get());

        row(1).getRoot().performClick();
        // A reservation row does not open details directly. It restarts the home activity with
        // deep-link properties carrying confirmation number 5501.
        Intent fromHome = home.getNextStartedActivity();
        assertEquals(BottomNavigationHomeActivity.class.getName(), fromHome.getComponent().getClassName());
        assertEquals("5501", fromHome.<ReservationDeepLinkProperties>getParcelableExtra(OpenTableMessagingService.EXTRA_RESO_DEEP_LINK_PROPS).getConfNumber());
        // Delivering that intent to the running home activity is what makes it go on to open the
        // reservation details screen.
        controller.newIntent(fromHome);
        assertEquals(ReservationDetailsActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());

        row(6).getRoot().performClick();
        Intent profile = home.getNextStartedActivity();
        assertEquals(RestaurantProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The restaurant row at position 6 opens the profile with its restaurant id, 104, in the
        // "restaurantId" extra.
        assertEquals(104, profile.getIntExtra("restaurantId", 0));

        // An entry half an hour old is newer than the seeded feed, so after the refresh it sits at
        // position 1, right under "New".
        JsonObject experience = JsonParser.parseString("{\"id\":\"a8\",\"type\":\"NEWSFEED\",\"title\":\"Truffle season\",\"ageHours\":0.5,"
                + "\"deepLinkTarget\":{\"type\":\"experience\",\"payload\":{\"rid\":\"101\",\"experienceId\":\"501\"}}}").getAsJsonObject();
        server.data.getAsJsonArray("activities").add(experience);
        refresh();
        Diners.idleUntil(() -> text(1).equals("Truffle season"));
        row(1).getRoot().performClick();
        // The experience screen is started after an asynchronous step, so the test waits until a
        // start is queued before reading it.
        Diners.idleUntil(() -> home.peekNextStartedActivity() != null);
        Intent experienceDetail = home.getNextStartedActivity();
        assertEquals(ExperienceDetailActivity.class.getName(), experienceDetail.getComponent().getClassName());
        assertEquals("501", experienceDetail.getStringExtra("experienceId"));
    }
}
