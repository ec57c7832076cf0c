/*
 * Drives the restaurant profile screen against the StubServer. Most tests start at
 * openFirstResult, which runs a search around San Francisco for two on next Wednesday at 19:00 and
 * stacks the results on the home screen. It then clicks the first result and builds the profile
 * from the intent that click recorded. infoOf waits until the info fragment's time-slot panel has
 * slots. The tests then cover opening a slot, changing the party, next available days, photos, the
 * date/time/party sheet, review votes, saving while signed out, and recreation from saved state.
 * The await and nextWednesdayAt helpers come from SearchTabTest.
 */
package com.opentable.activities.restaurant;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.opentable.R;
import com.opentable.activities.restaurant.info.RestaurantInfoFragment;
import com.opentable.activities.restaurant.info.TimeSlotPanel;
import com.opentable.activities.restaurant.info.nextavailable.NextAvailableActivity;
import com.opentable.activities.restaurant.info.photogallery.PhotoGalleryActivity;
import com.opentable.activities.reservation.DTPButton;
import com.opentable.activities.restaurant.reviews.ReviewViewHolder;
import com.opentable.activities.restaurant.reviews.ReviewsAdapter;
import com.opentable.activities.review.Diner;
import com.opentable.helpers.UserDetailManager;
import com.opentable.utils.DateTimeUtils;
import com.opentable.views.AttributedPhotoView;
import com.opentable.ui.view.CalendarDayPicker;
import com.opentable.activities.search.SearchResultsFragment;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.dataservices.mobilerest.adapter.SearchAdapter;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.login.PhoneLoginActivity;
import com.opentable.search.SearchTabTest;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

/** The restaurant profile, opened as the program opens it: from a search result. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantProfileTest {
    /**
     * Set by StubServer.start; the favorites test reads its data to see what the server saved.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Searches around San Francisco, opens the first result and returns the profile screen. */
    static RestaurantProfileActivity openFirstResult() throws InterruptedException {
        // Query for a party of two on next Wednesday at 19:00.
        PersonalizerQuery query = new PersonalizerQuery();
        query.setCovers(2);
        query.setDateTime(nextWednesdayAt(19));
        // The provider string is only a label; just latitude and longitude feed the request.
        Location sanFrancisco = new Location("test");
        sanFrancisco.setLatitude(37.7749);
        sanFrancisco.setLongitude(-122.4194);
        SearchAdapter search = new SearchAdapter(null);
        search.setRequest(SearchResultsFragment.buildRequest(query, sanFrancisco, 1));
        search.executeSearch();
        // executeSearch answers later, so polling continues until the adapter holds results.
        await(() -> search.getResults() != null);

        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        // The results fragment is added by a fragment transaction, so the test waits until it is
        // the one in fragment_container before reading its list.
        home.requestToStackSearchResults(SearchResultsFragment.createInstance(query, search.getResults()));
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SearchResultsFragment);
        SearchResultsFragment results = (SearchResultsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = results.requireView().findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Robolectric records the intent of the started activity instead of launching it, so the
        // profile is built from that recorded intent, the same way the app would open it.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RestaurantProfileActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RestaurantProfileActivity.class, started).setup().get();
    }

    @Test
    public void searchResultOpensTheProfileWithItsSlots() throws InterruptedException {
        RestaurantProfileActivity profile = openFirstResult();
        RestaurantInfoFragment info = (RestaurantInfoFragment) profile.getSupportFragmentManager().findFragmentById(R.id.info_fragment);
        assertNotNull(info);
        // Availability arrives first and the panel's adapter is filled afterward, so the test
        // waits for each in turn.
        await(() -> info.presenter.getAvailabilityResult() != null);
        TimeSlotPanel panel = info.requireView().findViewById(R.id.timeslots_panel);
        await(() -> panel.getAdapter() != null && panel.getAdapter().getItemCount() > 0);
        // SearchTabTest.texts gathers the texts in the whole window, and the restaurant's name
        // must be among them.
        assertTrue(SearchTabTest.texts(profile.getWindow().getDecorView()).contains(profile.getRestaurant().getName()));
    }

    /**
     * Returns the info fragment only once its slot panel shows at least one slot, so callers can
     * click or compare slots right away.
     */
    private static RestaurantInfoFragment infoOf(RestaurantProfileActivity profile) throws InterruptedException {
        RestaurantInfoFragment info = (RestaurantInfoFragment) profile.getSupportFragmentManager().findFragmentById(R.id.info_fragment);
        TimeSlotPanel panel = info.requireView().findViewById(R.id.timeslots_panel);
        await(() -> panel.getAdapter() != null && panel.getAdapter().getItemCount() > 0);
        return info;
    }

    @Test
    public void aPickedSlotOpensTheConfirmation() throws InterruptedException {
        RestaurantProfileActivity profile = openFirstResult();
        RestaurantInfoFragment info = infoOf(profile);
        // The list is measured and laid out at 1000x200 by hand so that child 0, the first slot,
        // exists to be clicked.
        androidx.recyclerview.widget.RecyclerView slots = info.requireView().findViewById(R.id.timeslots_list);
        slots.measure(0, 0);
        slots.layout(0, 0, 1000, 200);
        slots.getChildAt(0).performClick();

        Intent[] started = new Intent[1];
        // getNextStartedActivity hands out each recorded intent once, so the first non-null result
        // is kept in the array across polls.
        await(() -> started[0] != null || (started[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals("com.opentable.activities.ConfirmReservation", started[0].getComponent().getClassName());
    }

    @Test
    public void changingThePartyReloadsTheSlots() throws InterruptedException {
        RestaurantProfileActivity profile = openFirstResult();
        RestaurantInfoFragment info = infoOf(profile);
        // Kept for an identity check: a different result object shows that the availability was
        // fetched again.
        Object before = info.presenter.getAvailabilityResult();

        // The same requested time with a party of four, as the date/time/party sheet would report
        // it.
        info.onDateTimePartyChanged(info.presenter.getRequestedDateTimeValue(), 4);

        await(() -> info.presenter.getAvailabilityResult() != before);
        assertEquals(4, info.presenter.getRequestedPartySize());
        TimeSlotPanel panel = info.requireView().findViewById(R.id.timeslots_panel);
        assertTrue(panel.getAdapter().getItemCount() > 0);
    }

    @Test
    public void nextAvailableShowsTheDaysWithTables() throws InterruptedException {
        RestaurantProfileActivity profile = openFirstResult();
        RestaurantInfoFragment info = infoOf(profile);
        // Tapping the next-available row records an intent, and NextAvailableActivity is built
        // from it.
        info.requireView().findViewById(R.id.next_available_row_parent).performClick();

        Intent started = shadowOf(profile).getNextStartedActivity();
        NextAvailableActivity next = Robolectric.buildActivity(NextAvailableActivity.class, started).setup().get();
        CalendarDayPicker calendar = next.findViewById(R.id.calendar_picker);
        // Days 1 to 31 are probed, and dayView may be null for days the calendar doesn't show; the
        // wait ends once any day is checked.
        await(() -> {
            for (int day = 1; day <= 31; day++) {
                if (calendar.dayView(day) != null && calendar.dayView(day).isChecked()) return true;
            }
            return false;
        });
    }

    /** The first photo tile of the profile's photo strip, or null while it has none. */
    private static AttributedPhotoView firstPhoto(View view) {
        // Depth-first: the view itself first, then each child in order, returning the first
        // AttributedPhotoView found; a view that isn't a group ends the loop at once.
        if (view instanceof AttributedPhotoView) {
            return (AttributedPhotoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AttributedPhotoView found = firstPhoto(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theRestaurantsPhotosShowAndAPhotoOpensTheGallery() throws InterruptedException {
        RestaurantProfileActivity profile = openFirstResult();
        RestaurantInfoFragment info = infoOf(profile);
        assertEquals(View.VISIBLE, info.requireView().findViewById(R.id.gallery_group).getVisibility());
        View strip = info.requireView().findViewById(R.id.photo_container);
        // the image loader hands loaded images on in batches, 100 ms apart
        for (int i = 0; i < 100 && (firstPhoto(strip) == null || firstPhoto(strip).getBitmap() == null); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNotNull(firstPhoto(strip).getBitmap());

        firstPhoto(strip).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPickedDayTimeAndPartyShowOnTheButtonAndGoToTheBooking() throws InterruptedException {
        RestaurantProfileActivity profile = openFirstResult();
        RestaurantInfoFragment info = infoOf(profile);
        DTPButton button = info.requireView().findViewById(R.id.dtp_button);
        // The click adds the sheet under the tag restaurant_dtp, and the test waits for it before
        // reading its pickers.
        button.performClick();
        await(() -> profile.getSupportFragmentManager().findFragmentByTag("restaurant_dtp") != null);
        View sheet = profile.getSupportFragmentManager().findFragmentByTag("restaurant_dtp").requireView();
        NumberPicker day = sheet.findViewById(R.id.dtp_day);
        // The day picker moves two past its current value. The time picker gets 80, which the
        // checks below pair with 20:00, that is 80 / 4 = 20 hours.
        day.setValue(day.getValue() + 2);
        ((NumberPicker) sheet.findViewById(R.id.dtp_time)).setValue(20 * 4);
        ((NumberPicker) sheet.findViewById(R.id.dtp_party)).setValue(5);
        sheet.findViewById(R.id.dtp_done).performClick();

        // Expected time: today plus the day picker's value in days, at 20:00:00.000; for example,
        // a value of 2 means two days ahead.
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_YEAR, day.getValue());
        picked.set(Calendar.HOUR_OF_DAY, 20);
        picked.set(Calendar.MINUTE, 0);
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        // Both the party and the exact requested millisecond value must have reached the
        // presenter, and fresh slots must show, before the button text is compared.
        await(() -> info.presenter.getRequestedPartySize() == 5 && info.presenter.getRequestedDateTimeValue() == picked.getTimeInMillis());
        TimeSlotPanel panel = info.requireView().findViewById(R.id.timeslots_panel);
        await(() -> panel.getAdapter() != null && panel.getAdapter().getItemCount() > 0);
        // The button must read exactly as friendlyFormat renders the picked time with a party of
        // five.
        assertEquals(DateTimeUtils.INSTANCE.friendlyFormat(picked.getTimeInMillis(), 5, profile, false), button.getText().toString());

        // Reopening the sheet must show the same day, time and party that were picked, not the
        // values it opened with.
        button.performClick();
        await(() -> profile.getSupportFragmentManager().findFragmentByTag("restaurant_dtp") != null
                && profile.getSupportFragmentManager().findFragmentByTag("restaurant_dtp").getView() != null);
        View again = profile.getSupportFragmentManager().findFragmentByTag("restaurant_dtp").requireView();
        assertEquals(5, ((NumberPicker) again.findViewById(R.id.dtp_party)).getValue());
        assertEquals(20 * 4, ((NumberPicker) again.findViewById(R.id.dtp_time)).getValue());
        assertEquals(day.getValue(), ((NumberPicker) again.findViewById(R.id.dtp_day)).getValue());

        // A slot booked after the change must carry the picked time as its searchTime extra.
        RecyclerView slots = info.requireView().findViewById(R.id.timeslots_list);
        slots.measure(0, 0);
        slots.layout(0, 0, 1000, 200);
        slots.getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(picked.getTime(), (Date) started[0].getSerializableExtra("searchTime"));
    }

    @Test
    public void aDinersVoteOnAReviewCountsOnce() throws Exception {
        // Signs in, reloads the user and waits for a logged-in state, so the vote is cast as a
        // signed-in diner.
        Diner.signIn();
        UserDetailManager.get().loadUser(true);
        await(() -> UserDetailManager.get().getUser().isLoggedIn());
        RestaurantProfileActivity profile = openFirstResult();
        RecyclerView list = profile.getSupportFragmentManager().findFragmentById(R.id.reviews_fragment).requireView().findViewById(R.id.review_list);
        ReviewsAdapter adapter = (ReviewsAdapter) list.getAdapter();
        await(() -> adapter.getResults() != null && !adapter.getResults().getReviews().isEmpty());
        list.measure(0, 0);
        // A tall 4000 px layout binds enough rows; the test pairs adapter position 1 with review 0
        // of the results.
        list.layout(0, 0, 1000, 4000);
        ReviewViewHolder row = (ReviewViewHolder) list.findViewHolderForAdapterPosition(1);
        row.getNewLikeButton().performClick();

        // The first click must raise review 0's positive feedback to 1.
        await(() -> Integer.valueOf(1).equals(adapter.getResults().getReviews().get(0).getPositiveFeedback()));
        // Laying out again rebinds the row with the new data, and its like button's tag must then
        // differ from NOT_CHECKED.
        list.layout(0, 0, 1000, 4000);
        ReviewViewHolder rebound = (ReviewViewHolder) list.findViewHolderForAdapterPosition(1);
        assertNotEquals(ReviewViewHolder.NOT_CHECKED, rebound.getNewLikeButton().getTag());
        // A second click on the already-liked review, then about half a second of idling; the
        // count must stay at 1 and the label must use the plural form for 1.
        rebound.getNewLikeButton().performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Integer.valueOf(1), adapter.getResults().getReviews().get(0).getPositiveFeedback());
        assertEquals(profile.getResources().getQuantityString(R.plurals.review_view_holder_329, 1, 1),
                ((TextView) rebound.itemView.findViewById(R.id.reviewHelpfulnessLabel)).getText().toString());
    }

    @Test
    public void savingSignedOutSignsInByPhoneAndSavesTheRestaurant() throws InterruptedException {
        RestaurantProfileActivity profile = openFirstResult();
        infoOf(profile);
        // Signed out, the favorite menu item starts PhoneLoginActivity for a result instead of
        // saving.
        shadowOf(profile).clickMenuItem(R.id.favorite);
        ShadowActivity.IntentForResult signIn = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PhoneLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());

        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, signIn.intent).setup().get();
        ((EditText) phone.findViewById(R.id.phone_login_email)).setText(Diners.ANA);
        phone.findViewById(R.id.phone_login_continue).performClick();
        await(() -> phone.findViewById(R.id.phone_login_secret).isShown());
        ((EditText) phone.findViewById(R.id.phone_login_secret)).setText(Diners.ANA_PASSWORD);
        phone.findViewById(R.id.phone_login_continue).performClick();
        await(phone::isFinishing);
        // The login result is handed back to the profile by hand, since the two activities are
        // built separately.
        shadowOf(profile).receiveResult(signIn.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

        // the heart that asked for the sign-in saves the restaurant for the diner now signed in
        await(() -> profile.getPresenter().isFavorite());
        // The server's favorites map, keyed by diner, must now list the profile's restaurant id.
        assertTrue(server.data.getAsJsonObject("favorites").getAsJsonArray(Diners.ANA)
                .contains(new JsonPrimitive(profile.getPresenter().getRestaurantId())));
    }

    @Test
    public void aProfileRecreatedAfterProcessDeathKeepsItsLaunchingParty() {
        // The 5 passed here is the party that getPartySize must still return after recreation.
        Intent intent = RestaurantProfileActivity.startFromRid(RuntimeEnvironment.getApplication(), 101, null, 5, null, null, -1);
        ActivityController<RestaurantProfileActivity> first = Robolectric.buildActivity(RestaurantProfileActivity.class, intent).setup();
        Bundle saved = new Bundle();
        // State is saved and the first instance torn down; the second is built from the same
        // intent plus the saved bundle, as after process death.
        first.saveInstanceState(saved).pause().stop().destroy();

        RestaurantProfileActivity recreated = Robolectric.buildActivity(RestaurantProfileActivity.class, intent).setup(saved).get();
        assertEquals(5, recreated.getPresenter().getPartySize());
    }

    @Test
    public void aSignInAfterThePageWasPausedRefreshesTheRestaurant() throws Exception {
        // No party this time; the test is only about the restaurant being reloaded.
        Intent intent = RestaurantProfileActivity.startFromRid(RuntimeEnvironment.getApplication(), 101, null, null, null, null, -1);
        ActivityController<RestaurantProfileActivity> controller = Robolectric.buildActivity(RestaurantProfileActivity.class, intent).setup();
        RestaurantProfileActivity profile = controller.get();
        // Waiting for the full restaurant first means a later change of object can only come from
        // the sign-in.
        await(() -> profile.getPresenter().getHasLoadedFullRestaurant());
        RestaurantInfoFragment info = infoOf(profile);
        Object before = info.presenter.getRestaurant();
        // The page is paused and resumed before the sign-in happens.
        controller.pause().resume();

        Diner.signIn();
        UserDetailManager.get().loadUser(true);

        // A different restaurant object in the presenter shows that it was loaded again after the
        // sign-in.
        await(() -> info.presenter.getRestaurant() != before);
    }
}
