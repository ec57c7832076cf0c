/*
 * Exercises takeout for restaurant 101 against the stub server. Setup loads the restaurant's
 * profile through the info interactor and takes the takeout interactor from the app component.
 * Tests then either open the menu screen with the profile's preview menus or fill the cart
 * straight through the interactor. They check the rows, the totals and the order messages that
 * come back. The local await and dish helpers wait on the main looper and find menu items by id.
 */
package com.opentable.takeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.activities.restaurant.info.RestaurantInfoFragmentInteractor;
import com.opentable.data.adapter.mapper.RestaurantMapper;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest;
import com.opentable.di.AppComponentHolder;
import com.opentable.takeout.dto.TakeoutMenuDto;
import com.opentable.takeout.dto.TakeoutMenuItemDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Takeout from a restaurant profile that offers it: the menu, the cart and the pickup order. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutTest {
    private RestaurantAvailability profile;
    private TakeoutInteractor takeout;

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        // Loads restaurant 101 for a fixed date and time and a party of 2, blocking until it
        // answers, so every test starts from the same menus, takeout summary and availability
        // token.
        profile = new RestaurantInfoFragmentInteractor(AppComponentHolder.appComponent.retrofit())
                .loadRestaurant(new RestaurantRequest(101, "2026-12-22T19:00", 2, false, "123", false, true, false, null, null))
                .blockingGet();
        // Tests fill and read the cart through this interactor directly, next to what the screens
        // do.
        takeout = AppComponentHolder.appComponent.takeoutInteractor();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
     * then fails through the final assertion if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The menu screen as the profile's takeout section starts it. */
    private TakeoutMenuActivity openMenu() {
        // Builds the same intent the profile's takeout section starts: a copy of the preview
        // menus, the takeout summary and the availability token.
        Intent intent = TakeoutMenuActivity.start(RuntimeEnvironment.getApplication(),
                RestaurantMapper.getInstance().restaurantFrom(profile),
                new ArrayList<>(profile.getTakeoutMenuPreview()),
                profile.getAvailability().getTakeoutSummary(), null, profile.getAvailabilityToken());
        return Robolectric.buildActivity(TakeoutMenuActivity.class, intent).setup().get();
    }

    /**
     * Walks menus, then groups, then items, and returns the first item with a matching id; an
     * unknown id throws an AssertionError carrying it.
     */
    private static TakeoutMenuItemDto dish(RestaurantAvailability profile, String id) {
        for (TakeoutMenuDto menu : profile.getTakeoutMenuPreview()) {
            for (com.opentable.takeout.dto.TakeoutMenuGroupDto group : menu.getGroups()) {
                for (TakeoutMenuItemDto item : group.getItems()) {
                    if (id.equals(item.getId())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void browsesTheMenuAndPickupTimes() throws InterruptedException {
        assertTrue(profile.isTakeoutEnabled());
        TakeoutMenuActivity activity = openMenu();
        RecyclerView list = activity.findViewById(R.id.takeout_menu_list);
        Spinner times = activity.findViewById(R.id.takeout_pickup_times);
        // The list and the pickup times fill asynchronously; the test expects five rows and more
        // than one time before checking anything.
        await(() -> list.getAdapter().getItemCount() == 5 && times.getCount() > 1);
        // A RecyclerView creates its child views only during layout, so without measuring and
        // laying it out at 1080 by 1920, getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Pasta", ((TextView) list.getChildAt(0).findViewById(R.id.takeout_item_name)).getText().toString());
        assertEquals("Tagliatelle al ragu", ((TextView) list.getChildAt(1).findViewById(R.id.takeout_item_name)).getText().toString());
        assertEquals("Out of stock", ((TextView) list.getChildAt(4).findViewById(R.id.takeout_item_price)).getText().toString());
    }

    @Test
    public void addsADishWithAModifierThenPlacesThePickupOrder() throws InterruptedException {
        TakeoutMenuActivity activity = openMenu();
        RecyclerView list = activity.findViewById(R.id.takeout_menu_list);
        await(() -> list.getAdapter().getItemCount() == 5);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Tapping the Tagliatelle row opens a list dialog; ticking its first entry and confirming
        // puts one of the dish in the cart.
        list.getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TextView bar = activity.findViewById(R.id.takeout_cart_bar);
        await(() -> bar.getVisibility() == View.VISIBLE);
        // With the dish at 2400 cents and the first modifier at 200, the amounts the totals test
        // uses, one item comes to $26.00.
        assertEquals("View cart • 1 item • $26.00", bar.getText().toString());

        bar.performClick();
        Intent cartIntent = shadowOf(activity).getNextStartedActivity();
        TakeoutCartActivity cart = Robolectric.buildActivity(TakeoutCartActivity.class, cartIntent).setup().get();
        TextView total = cart.findViewById(R.id.takeout_cart_total);
        // The total comes from the server: $28.24 is the $26.00 subtotal plus $2.24, and the wait
        // ends only once that answer is shown.
        await(() -> total.getText().toString().startsWith("Total: $28"));
        assertEquals("Total: $28.24", total.getText().toString());

        cart.findViewById(R.id.takeout_place_order).performClick();
        TextView message = cart.findViewById(R.id.takeout_cart_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(message.getText().toString().startsWith("Order TO-1001 placed."));
        // A placed order is expected to leave no cart for restaurant 101.
        assertFalse(takeout.getCart("101", profile.getTakeoutMenuPreview()) != null);
    }

    /** Each item counts at its price plus its modifiers', times its quantity, before tax. */
    @Test
    public void totalFollowsItemsAndModifiers() {
        TakeoutMenuItemDto ragu = dish(profile, "101-t1");
        TakeoutMenuItemDto cacio = dish(profile, "101-t2");
        com.opentable.dataservices.mobilerest.model.TimeSlot pickup = profile.getAvailability().getTakeoutSummary().getFirstAvailableTimeslot();
        // Two of item 101-t1 with all its modifiers, then one of 101-t2 with none, both for the
        // first pickup slot.
        takeout.addToCart("101", ragu, ragu.getModifiers(), 2, pickup, 20);
        takeout.addToCart("101", cacio, Collections.emptyList(), 1, pickup, 20);

        com.opentable.takeout.dto.TakeoutOrderTotalDto total = takeout.computeOrderTotal("101",
                com.opentable.takeout.dto.TakeoutOrderTotalKt.buildTakeoutOrderTotalRequest(takeout, "101", profile.getTakeoutMenuPreview()))
                .blockingGet();
        // Worked: 2 × (2400 + 200 + 300) + 1900 = 5800 + 1900 = 7700 cents; the total adds 664,
        // giving 8364.
        assertEquals(Long.valueOf(2 * (2400 + 200 + 300) + 1900), total.getTotals().getSubTotal());
        assertEquals(Long.valueOf(7700 + 664), total.getTotals().getTotal());
        assertEquals(Integer.valueOf(2), total.getItems().get(0).getQuantity());
    }

    @Test
    public void anItemOutOfStockIsRefused() throws InterruptedException {
        TakeoutMenuItemDto tiramisu = dish(profile, "101-t3");
        // The out-of-stock dish still goes into the cart; the refusal is expected only when the
        // order is placed.
        takeout.addToCart("101", tiramisu, Collections.emptyList(), 1,
                profile.getAvailability().getTakeoutSummary().getFirstAvailableTimeslot(), 20);
        Intent intent = TakeoutCartActivity.start(RuntimeEnvironment.getApplication(),
                RestaurantMapper.getInstance().restaurantFrom(profile),
                profile.getAvailability().getTakeoutSummary().getFirstAvailableTimeslot(), 20,
                profile.getAvailability().getTakeoutSummary(), new ArrayList<>(profile.getTakeoutMenuPreview()), null);
        TakeoutCartActivity cart = Robolectric.buildActivity(TakeoutCartActivity.class, intent).setup().get();

        cart.findViewById(R.id.takeout_place_order).performClick();
        TextView message = cart.findViewById(R.id.takeout_cart_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Tiramisu is out of stock", message.getText().toString());
        // After the refusal the button is enabled again, so the order can be retried.
        assertTrue(cart.findViewById(R.id.takeout_place_order).isEnabled());
    }
}
