/*
 * Feeds availability fetched from the stub server into a TimeSlotPanel set as an activity's
 * content view and checks its list, its empty-state message and its click callbacks. Each setData
 * call replaces the panel's slots, and the adapter's item count is compared with the number of
 * available slots in the same result, so the panel is expected to list bookable slots only.
 * Listeners are installed on the panel or on its adapter before the clicks meant to reach them.
 */
package com.opentable.activities.restaurant.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.di.AppComponentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The profile's slot panel: the slots shown follow the chosen date, time and party. */
@RunWith(RobolectricTestRunner.class)
public class TimeSlotPanelTest {
    private TimeSlotPanel panel;
    private RestaurantInfoFragmentInteractor interactor;

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        interactor = new RestaurantInfoFragmentInteractor(AppComponentHolder.appComponent.retrofit());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        panel = new TimeSlotPanel(activity);
        activity.setContentView(panel);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private AvailabilityResult availability(String dateTime, int partySize) {
        AvailabilityRequest request = new AvailabilityRequest();
        request.setRids(new ArrayList<>(Collections.singletonList("101")));
        request.setDateTime(dateTime);
        request.setPartySize(partySize);
        // Unlike the interactor test, no next-available suggestions are requested here.
        return interactor.fetchFullAvailability(request).blockingGet();
    }

    /**
     * Counts only the slots marked available, which is the length the panel's list is expected to
     * have.
     */
    private static int available(AvailabilityResult result) {
        int n = 0;
        for (TimeSlot slot : result.getAvailability().getTimeSlots()) {
            n += slot.isAvailable() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void slotsFollowTheChosenTimeAndPartyAndATapBooksTheSlot() {
        AvailabilityResult lunch = availability("2026-12-22T12:00", 2);
        panel.setData(lunch, false, true, false, false, false);
        assertEquals(available(lunch), panel.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.timeslots_list).getVisibility());

        AvailabilityResult dinner = availability("2026-12-23T20:00", 2);
        panel.setData(dinner, false, true, false, false, false);
        assertEquals(available(dinner), panel.getAdapter().getItemCount());
        // This compares the two fetched results, showing the dinner request returned different
        // slots; the panel itself is checked only through its item count.
        assertNotEquals(lunch.getAvailability().getTimeSlots().get(0).getDateTime(),
                dinner.getAvailability().getTimeSlots().get(0).getDateTime());

        List<TimeSlot> tapped = new ArrayList<>();
        panel.setSlotClickListener(new TimeSlotViewAdapter.SlotClickListener() {
            @Override
            public void onSlotClick(TimeSlot slot) {
                tapped.add(slot);
            }

            @Override
            public void onSlotGroupClick(List<TimeSlot> slots) {
            }
        });
        RecyclerView list = panel.findViewById(R.id.timeslots_list);
        // RecyclerView creates child views only during layout, so it is measured and laid out by
        // hand before getChildAt(0) can return the first slot.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 200);
        // Tapping the first row is expected to call onSlotClick exactly once with an available
        // slot; onSlotGroupClick is left empty.
        list.getChildAt(0).performClick();
        assertEquals(1, tapped.size());
        assertEquals(true, tapped.get(0).isAvailable());
    }

    @Test
    public void aPartyWithNoTableGetsTheMessageAndNotifyMe() {
        List<String> asked = new ArrayList<>();
        panel.getAdapter().setAvailabilityAlertClickListener(() -> asked.add("notify"));
        // A party of 9 gets no table, so the list is expected to be empty and the message with its
        // alert action shown.
        panel.setData(availability("2026-12-22T19:00", 9), false, true, false, false, false);

        assertEquals(0, panel.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.timeslots_message).getVisibility());
        // The alert tap reaches the listener installed on the adapter before setData.
        panel.findViewById(R.id.timeslots_alert).performClick();
        assertEquals(Collections.singletonList("notify"), asked);
    }
}
