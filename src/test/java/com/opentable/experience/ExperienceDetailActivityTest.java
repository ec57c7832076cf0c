/*
 * Robolectric tests that open the experience detail screen through the intent its start method
 * builds, against a StubServer that is started before each test and stopped after it. open returns
 * the fragment hosted by the activity. Each test then polls with await until either enabled time
 * slots or the empty state show, and checks the title, the empty view's visibility or the retry
 * button. freeSlots counts usable slot buttons, so the first test waits for loaded slots rather
 * than for an empty list.
 */
package com.opentable.experience;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** An experience's details, opened as a restaurant profile's inline experience opens them. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceDetailActivityTest {

    @Before
    public void setUp() {
        // A fresh server for each test; the activity loads the experience from it, so it must be
        // running before open is called.
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static ExperienceDetailFragment open(String experienceId) {
        // setup() drives the activity through create, start and resume, so the fragment is
        // attached and its view exists when it is looked up.
        ExperienceDetailActivity activity = Robolectric.buildActivity(ExperienceDetailActivity.class,
                ExperienceDetailActivity.start(RuntimeEnvironment.getApplication(), experienceId, "101",
                        nextWednesdayAt(19), null)).setup().get();
        // The cast fails if anything other than the detail fragment sits in the container.
        return (ExperienceDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.experience_detail_container);
    }

    @Test
    public void showsTheExperienceAndItsSlots() throws InterruptedException {
        ExperienceDetailFragment fragment = open("501");
        RecyclerView list = fragment.requireView().findViewById(R.id.experience_detail_recyclerview);
        // Waits for at least one enabled time button, so the assertions run after the slots arrive
        // and not merely after the first layout.
        await(() -> freeSlots(list) > 0);
        TextView title = list.getChildAt(0).findViewById(R.id.experience_item_title);
        assertEquals("Truffle Tasting Menu", title.getText().toString());
        // Once content has loaded, the empty and retry view is hidden.
        assertEquals(View.GONE, fragment.getEmptyStateView().getVisibility());
    }

    @Test
    public void anUnknownExperienceShowsTheRetryState() throws InterruptedException {
        ExperienceDetailFragment fragment = open("999");
        await(() -> fragment.getEmptyStateView().getVisibility() == View.VISIBLE);
        Button retry = fragment.getEmptyStateView().findViewById(R.id.error_page_button);
        assertEquals("Try again", retry.getText().toString());
        // The retry refetches the same unknown id, so the error state is expected to return.
        retry.performClick();
        // The view was visible before the click, so this returns at once unless the retry hid it
        // first; isShown then also requires every ancestor of the button to be visible.
        await(() -> fragment.getEmptyStateView().getVisibility() == View.VISIBLE);
        assertTrue(retry.isShown());
    }

    /** Enabled time buttons in the list's rows. */
    private static int freeSlots(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is expected to hold an actions container; a row without one would throw
            // here.
            ViewGroup actions = list.getChildAt(i).findViewById(R.id.experience_item_actions);
            for (int j = 0; j < actions.getChildCount(); j++) {
                Button b = (Button) actions.getChildAt(j);
                // A button counts only when it is enabled and its label contains a colon, that is
                // a clock time. For example, an enabled "6:30 PM", a disabled "7:00 PM" and an
                // enabled label with no colon give 1.
                n += b.isEnabled() && b.getText().toString().contains(":") ? 1 : 0;
            }
        }
        return n;
    }
}
