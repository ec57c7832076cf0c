/*
 * Opens each programme's landing page from the benefits screen for three diners and checks what it
 * lists, against a stub server. restaurantsShown gives the list a measure and layout pass at a
 * fixed 720 by 6000 pixels before reading the adapter count, so rows are bound and the list can
 * ask for its next page. A Visa diner reaches all three collection restaurants over two pages. A
 * Chase cardmember sees two Chase restaurants and then the Visa collection under Chase's title. An
 * unverified diner gets a verify prompt, no date picker and an empty list.
 */
package com.opentable.diningprograms;

import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The programmes' landing pages, opened from the benefits: the programme's restaurants for a verified diner. */
@RunWith(RobolectricTestRunner.class)
public class DiningProgramsLandingPageTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        // Fixes the global date and time so the landing page's requests do not depend on the day
        // the test runs.
        OpenTableApplication.getGlobalDTPState().postNewDateTime(nextWednesdayAt(19), true);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static DiningProgramsActivity benefits() throws InterruptedException {
        DiningProgramsActivity activity = Robolectric.buildActivity(DiningProgramsActivity.class).setup().get();
        // Waits for the benefits screen to fill in from the server before any of its buttons are
        // clicked.
        Diners.idleUntil(() -> activity.findViewById(R.id.visa_dining_verify_button) != null);
        return activity;
    }

    private static int restaurantsShown(DiningProgramsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.landing_page_recycler_view);
        // Without a measure and layout pass no rows are bound, so the list never nears its end and
        // never asks for the next page. The tall height fits every row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        // Counts the items the adapter holds, not the rows on screen.
        return list.getAdapter().getItemCount();
    }

    private static String text(DiningProgramsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aVisaDinerSeesTheCollectionAPageAtATime() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        DiningProgramsActivity activity = benefits();
        activity.findViewById(R.id.explore_visa_dining).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // two restaurants a page: the list near its end asks for the third
        Diners.idleUntil(() -> restaurantsShown(activity) == 3);
        assertEquals("You have Visa Dining Collection access", text(activity, R.id.access_level));
        assertEquals("Explore Visa events", text(activity, R.id.visa_landing_single_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landing_page_dtp).getVisibility());
    }

    @Test
    public void aChaseCardmemberSeesChasesRestaurantsAndTheVisaCollection() throws InterruptedException {
        Diners.signIn("chloe.m@example.com", "PastaNight7");
        DiningProgramsActivity activity = benefits();
        activity.findViewById(R.id.explore_participating_restaurants).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Diners.idleUntil(() -> restaurantsShown(activity) == 2);
        // A cardmember gets the eligible-restaurants button, and the learn-more prompt is hidden.
        assertEquals("See eligible restaurants", text(activity, R.id.chase_landing_primary_button));
        assertEquals(View.GONE, activity.findViewById(R.id.chase_landing_learnmore_cta).getVisibility());

        // the Chase card is a Visa card: its holder sees the Visa collection as Chase's
        activity.findViewById(R.id.vdc_entry_point).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for both the title view and the new list's count, because the Visa collection
        // loads after the page switches.
        Diners.idleUntil(() -> activity.findViewById(R.id.rest_profile_title) != null && restaurantsShown(activity) == 3);
        assertEquals("Chase Sapphire Reserve dining", text(activity, R.id.rest_profile_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chase_ot_visa).getVisibility());
    }

    @Test
    public void anUnverifiedDinerIsAskedToVerifyAndSeesNoRestaurants() throws InterruptedException {
        Diners.signIn("ben.eats@example.com", "Oysters&Wine9");
        DiningProgramsActivity activity = benefits();
        activity.findViewById(R.id.explore_visa_dining).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sign in to verify your Visa card", text(activity, R.id.visa_landing_single_button));
        assertEquals(View.GONE, activity.findViewById(R.id.landing_page_dtp).getVisibility());
        // Read after one layout pass with no waiting, since no restaurants are expected for this
        // diner.
        assertEquals(0, restaurantsShown(activity));

        // Learn more opens the Visa info, which offers this diner a verify button.
        activity.findViewById(R.id.visa_landing_learnmore_cta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.visa_dining_info_verify_button).getVisibility());
    }
}
