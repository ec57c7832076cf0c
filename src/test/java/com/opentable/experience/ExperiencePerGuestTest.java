/*
 * Robolectric test of an experience priced by guest type. It picks a time slot on the detail
 * screen, captures the checkout intent that slot starts for a result, and builds the checkout
 * activity from that intent by hand. The checkout must open on the per-guest fragment. There each
 * "+" raises the chosen count toward the party size, the continue label shows the running total,
 * and the button stays unactivated until the count equals the party. laidOut forces a measure and
 * layout pass so the RecyclerView binds rows before button searches them. Diners.idleUntil polls
 * until the asynchronous loads finish.
 */
package com.opentable.experience;

import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static com.opentable.search.SearchTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.experience.transaction.ExperienceTransactionActivity;
import com.opentable.experience.transaction.variablepricing.ExperiencesPerGuestFragment;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** An experience priced by guest type asks, first in its checkout, how many guests take each price. */
@RunWith(RobolectricTestRunner.class)
public class ExperiencePerGuestTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView creates child views only during layout, and these lists are never
        // attached to a window. Without this explicit pass getChildCount stays 0 and button finds
        // nothing. The tall height lets rows further down be laid out as well.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /** The button of the row with this title (or the first row with a free slot when title is null) whose label matches. */
    private static Button button(RecyclerView list, String title, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A null title accepts every row; otherwise a row whose title text differs is skipped.
            if (title != null && !title.equals(((TextView) row.findViewById(R.id.experience_item_title)).getText().toString())) {
                continue;
            }
            ViewGroup actions = row.findViewById(R.id.experience_item_actions);
            for (int j = 0; j < actions.getChildCount(); j++) {
                Button b = (Button) actions.getChildAt(j);
                // A null label takes the first enabled button whose text contains a colon, a time
                // slot. Otherwise the text must equal the label exactly, so "+" finds the
                // increment button. Disabled buttons never match, which is how a refused addition
                // shows up as null.
                if (b.isEnabled() && (label == null ? b.getText().toString().contains(":") : label.equals(b.getText().toString()))) {
                    return b;
                }
            }
        }
        // null means no enabled button matched in any row that is currently laid out.
        return null;
    }

    @Test
    public void theWholePartyIsPricedByGuestTypeBeforeTheSummary() throws InterruptedException {
        ExperienceDetailActivity detail = Robolectric.buildActivity(ExperienceDetailActivity.class,
                ExperienceDetailActivity.start(RuntimeEnvironment.getApplication(), "502", "102", nextWednesdayAt(19), null)).setup().get();
        ExperienceDetailFragment fragment = (ExperienceDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.experience_detail_container);
        RecyclerView slots = fragment.requireView().findViewById(R.id.experience_detail_recyclerview);
        // The list is laid out again on each poll, because the slots arrive after the first
        // layout.
        Diners.idleUntil(() -> button(laidOut(slots), null, null) != null);
        button(slots, null, null).performClick();
        // A one-element array lets the lambda assign to it. Once it is filled, the condition
        // short-circuits, so the consuming getNextStartedActivityForResult is called no more than
        // needed.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Diners.idleUntil(() -> started[0] != null || (started[0] = shadowOf(detail).getNextStartedActivityForResult()) != null);

        // The checkout is built from the intent that the detail screen started.
        ExperienceTransactionActivity checkout = Robolectric.buildActivity(ExperienceTransactionActivity.class, started[0].intent).setup().get();
        assertNotNull(checkout.getSupportFragmentManager().findFragmentByTag(ExperiencesPerGuestFragment.Companion.getTAG()));
        RecyclerView guests = laidOut(checkout.findViewById(R.id.experience_per_person_recyclerview));
        TextView next = checkout.findViewById(R.id.continue_btn);
        TextView chosen = checkout.findViewById(R.id.party_size_count_tv);
        // No guest type has been chosen yet, out of a party of two.
        assertEquals("0 of 2", chosen.getText().toString());

        button(guests, "Adult", "+").performClick();
        assertEquals("1 of 2", chosen.getText().toString());
        // With one adult chosen, the total is $120.00.
        assertEquals("Continue · $120.00", next.getText().toString());
        // one guest short of the party: continuing is refused and the count turns orange
        assertFalse(next.isActivated());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The per-guest fragment is still present after the click, so continuing was refused.
        assertNotNull(checkout.getSupportFragmentManager().findFragmentByTag(ExperiencesPerGuestFragment.Companion.getTAG()));
        assertEquals(0xFFD9822B, chosen.getCurrentTextColor());

        button(laidOut(guests), "Child (under 12)", "+").performClick();
        assertTrue(next.isActivated());
        // One adult at $120.00 plus one child at $60.00 gives $180.00.
        assertEquals("Continue · $180.00", next.getText().toString());
        // the party is full: no more guests can be added
        assertEquals(null, button(laidOut(guests), "Adult", "+"));

        next.performClick();
        // Idling lets the fragment transaction to the summary run before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView summary = checkout.findViewById(R.id.experience_summary_recyclerview);
        // an adult at 120.00 and a child at 60.00, not two guests at the 60.00 per cover
        Diners.idleUntil(() -> texts(laidOut(summary)).contains("$180"));
    }
}
