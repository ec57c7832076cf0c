/*
 * Tests the home screen's reservations tab against the StubServer. Reservations are written into
 * the server data with Diners.book, the tab is selected, and the test measures and lays out the
 * RecyclerView itself on each poll so that rows get bound and can be read. One test finds the row
 * showing the restaurant's name and checks that it opens the details screen. The other pages
 * through eleven reservations, cancels the soonest through the reservation interactor's subject,
 * and checks that the list shrinks by one and that scrolling to the end loads nothing more.
 */
package com.opentable.activities.reservations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.opentable.R;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.di.AppComponentHolder;
import com.opentable.interactors.ReservationInteractor;
import com.opentable.models.Reservation;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The reservations tab of the home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTabTest {
    /**
     * One day in milliseconds, 86,400,000; the L keeps the product and multiples such as i * DAY
     * in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * A minute-precision local time fromNow milliseconds ahead; for example, at(3 * DAY) formats
     * now plus 259,200,000 ms.
     */
    private static String at(long fromNow) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + fromNow));
    }

    /**
     * Depth-first walk: any TextView, including subclasses such as buttons, adds its text; groups
     * are recursed in child order, and other views add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aSignedInDinerSeesTheirReservationAndOpensIt() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // Diners.book is given the server, so the reservation lands in the data the tab loads
        // from.
        Diners.book(server, Diners.ANA_GPID, 501, 101, at(3 * DAY), 4);
        // The first restaurant's name in the server data is the text the reservation's row must
        // show.
        String name = server.data.getAsJsonArray("restaurants").get(0).getAsJsonObject().get("name").getAsString();

        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_reservations);
        RecyclerView list = home.findViewById(R.id.reservation_list);
        List<String> texts = new ArrayList<>();
        // Each poll clears the list and lays it out again at 1080x1920 before collecting, so text
        // from an earlier poll can't satisfy the check.
        Diners.idleUntil(() -> {
            texts.clear();
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the list measures to its
            // content.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            collectTexts(list, texts);
            return texts.contains(name);
        });

        // The loop stops at the first row whose texts include the name; if none does, row stays
        // null and the click below throws.
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            List<String> rowTexts = new ArrayList<>();
            collectTexts(list.getChildAt(i), rowTexts);
            if (rowTexts.contains(name)) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.res_details).performClick();
        // Robolectric records the click's intent instead of starting the activity, so it is read
        // back here.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ReservationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("reservation"));
    }

    /**
     * The same measure-and-layout as the first test, which the pagination polls repeat so newly
     * loaded items get bound.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aCancelledReservationStaysGoneAndNoPageIsAskedForPastTheLast() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // Eleven reservations one to eleven days ahead, numbered 801 to 811, with party two;
        // restaurants cycle as 101 + i % 6, so i = 1 gives 102, i = 6 gives 101 and i = 11 gives
        // 106.
        for (int i = 1; i <= 11; i++) {
            Diners.book(server, Diners.ANA_GPID, 800 + i, 101 + i % 6, at(i * DAY), 2);
        }
        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_reservations);
        RecyclerView list = home.findViewById(R.id.reservation_list);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swiperefresh);
        // the first page (a header and ten), then the second on scrolling to the end
        Diners.idleUntil(() -> { layout(list); return list.getAdapter().getItemCount() == 11; });
        // Scrolling 100000 px is far past the end of a 1920 px layout, so the list reaches its
        // last item and the second page is asked for; 12 is the header plus all eleven.
        list.scrollBy(0, 100000);
        Diners.idleUntil(() -> { layout(list); return list.getAdapter().getItemCount() == 12; });

        // The soonest is cancelled, as its details screen does it.
        server.data.getAsJsonArray("reservations").remove(0);
        // The event's reservation carries r-801, confirmation 801 and restaurant 102, matching the
        // i = 1 booking, which is the soonest; the server entry was already removed above, so a
        // reload can't bring it back.
        Reservation cancelled = new Reservation();
        cancelled.setId("r-801");
        cancelled.setConfirmationNumber(801);
        cancelled.setRestaurantId(102);
        // Pushing a CANCEL change event onto the interactor's subject is how the list learns of
        // the cancellation; 11 is then the header plus ten.
        AppComponentHolder.appComponent.reservationInteractor().getReservationBehaviorSubject().onNext(
                new ReservationInteractor.ReservationChangeEvent(ReservationInteractor.ReservationChangeEventType.CANCEL, cancelled));
        Diners.idleUntil(() -> { layout(list); return list.getAdapter().getItemCount() == 11; });

        // Every reservation is listed: scrolling to the end asks for no page, and the list stays.
        list.scrollBy(0, 100000);
        // Right after the scroll to the end, the refresh indicator must not be showing.
        assertFalse(refresh.isRefreshing());
        // Fifty rounds of idling and 10 ms sleeps give any page request time to answer and change
        // the count before it is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        layout(list);
        // Still the header plus ten: the cancelled reservation stayed gone and no extra page was
        // added.
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
