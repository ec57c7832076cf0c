/*
 * Runs SubmitReviewActivity end to end against the stub server; each test starts from a freshly
 * loaded startup configuration and a signed-in diner, opens the screen with a Review, fills the
 * rating page through ReviewFragmentRate's bars and the comment page through its EditText, and
 * presses nav_next. What was sent is checked in the server's own JSON data, through reviewsOf or
 * the reservations array, and in what the app's providers load back. The helpers are used in a
 * fixed order: open, rate, then writeAndSubmit, which moves from the rating page to the comment
 * page and submits.
 */
package com.opentable.activities.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.R;
import com.opentable.activities.StartActivity;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.ReviewsRequest;
import com.opentable.dataservices.mobilerest.model.ReviewsResult;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import com.opentable.dataservices.mobilerest.provider.ReviewsProvider;
import com.opentable.helpers.UserDetailManager;
import com.opentable.interactors.ReservationMVPInteractor;
import com.opentable.photoupload.models.Attachment;
import com.opentable.photoupload.service.SubmitAttachmentService;
import com.opentable.testing.Diners;
import com.opentable.utils.FeatureConfigManager;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitReviewActivityTest {
    private static final String TEXT = "The ragu was rich, the service quick and the room warm on a cold night.";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        // a fresh start: the launcher loads the server's startup configuration, feature settings included
        FeatureConfigManager.get().setFeatureConfig(null);
        // Clearing the configuration just before makes the wait below meaningful, since it can
        // pass only once StartActivity has loaded a new one.
        Robolectric.buildActivity(StartActivity.class).setup();
        Diner.waitFor(() -> FeatureConfigManager.get().getFeatureConfig() != null);
        // Diner.waitFor does not fail on timeout, so this assertion is what stops the test when
        // the configuration never arrives.
        assertNotNull(FeatureConfigManager.get().getFeatureConfig());
        Diner.signIn();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    /** The screen as a past reservation's "write a review" opens it. */
    private SubmitReviewActivity open(Review review) {
        // The restaurant name and the diner's email travel as extras alongside the review.
        Intent intent = SubmitReviewActivity.start(RuntimeEnvironment.getApplication(), review, "Trattoria Lanterna", Diner.EMAIL);
        ActivityController<SubmitReviewActivity> controller = Robolectric.buildActivity(SubmitReviewActivity.class, intent).setup();
        // Idling lets the fragments and any posted work settle before tests look for the rating
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Confirmation number 4242 is the one the photo test books at restaurant 101, so that test's
     * review refers to its reservation.
     */
    private static Review newReview() {
        Review review = new Review();
        review.setRestaurantId(101);
        review.setConfirmationNumber("4242");
        return review;
    }

    private static ReviewFragmentRate ratePage(SubmitReviewActivity activity) {
        // Takes the first ReviewFragmentRate among the attached fragments; get throws if the
        // rating page is not attached.
        return (ReviewFragmentRate) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReviewFragmentRate).findFirst().get();
    }

    /**
     * Sets the five main ratings but not noise, which the tests set on its own because it is
     * checked as a separate requirement.
     */
    private static void rate(ReviewFragmentRate page, int stars) {
        page.overallRatingBar.setRating(stars);
        page.foodRatingBar.setRating(stars);
        page.serviceRatingBar.setRating(stars);
        page.ambianceRatingBar.setRating(stars);
        page.valueRatingBar.setRating(stars);
    }

    private List<JsonObject> reviewsOf(int rid) {
        // Reads the server's reviews straight from its data in stored order; tests take the last
        // match as the newest.
        return StreamSupport.stream(server.data.getAsJsonArray("reviews").spliterator(), false)
                .map(JsonElement::getAsJsonObject)
                .filter(r -> r.get("restaurantId").getAsInt() == rid)
                .collect(Collectors.toList());
    }

    private static void writeAndSubmit(SubmitReviewActivity activity, String text) throws Exception {
        // The first nav_next leaves the rating page for the comment page; idling lets that switch
        // happen before the comment field is looked up.
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.review_comment_edittext)).setText(text);
        activity.findViewById(R.id.nav_next).performClick();
        // The second nav_next submits; the wait ends once the screen finishes, and callers assert
        // isFinishing since waitFor does not.
        Diner.waitFor(activity::isFinishing);
    }

    @Test
    public void ratesWritesAndSubmitsAReview() throws Exception {
        // Counted before submitting, so the check below proves exactly one review was added.
        int before = reviewsOf(101).size();
        SubmitReviewActivity activity = open(newReview());
        ReviewFragmentRate page = ratePage(activity);
        rate(page, 4);
        page.noiseRatingBar.setRating(2);
        assertTrue(activity.findViewById(R.id.nav_next).isEnabled());

        writeAndSubmit(activity, TEXT);

        assertTrue(activity.isFinishing());
        List<JsonObject> reviews = reviewsOf(101);
        assertEquals(before + 1, reviews.size());
        JsonObject stored = reviews.get(reviews.size() - 1);
        assertEquals(TEXT, stored.get("text").getAsString());
        assertEquals(4, stored.get("rating").getAsInt());
        // The stored record keeps the overall rating under rating and the noise rating under
        // noiseRating.
        assertEquals(2, stored.get("noiseRating").getAsInt());
    }

    /** Home's reservations tab, a past reservation's "write a review", rated, written and sent. */
    @Test
    public void aPastReservationIsReviewedFromTheReservationsTab() throws Exception {
        // This test signs in another seeded diner through Diners rather than Diner and waits until
        // the user details are loaded.
        Diners.signIn("chloe.m@example.com", "PastaNight7");
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().getEmail() != null);
        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_reservations);
        RecyclerView list = home.findViewById(R.id.reservation_list);
        AtomicReference<View> row = new AtomicReference<>();
        Diners.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // Rows exist only after layout, so each round lays the list out again and keeps the
            // last row whose additional section is visible.
            for (int i = 0; i < list.getChildCount(); i++) {
                View write = list.getChildAt(i).findViewById(R.id.additional_section);
                if (write != null && write.getVisibility() == View.VISIBLE) {
                    row.set(write);
                }
            }
            return row.get() != null;
        });
        row.get().performClick();
        // The reservations tab opens the review screen with startActivityForResult, and that
        // intent builds the screen here.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        SubmitReviewActivity activity = Robolectric.buildActivity(SubmitReviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trattoria Lanterna", ((TextView) activity.findViewById(R.id.tv_restaurant)).getText().toString());
        // Opened from a reservation, the screen is expected to show the restaurant name in
        // tv_restaurant with the collapsing toolbar's own title turned off.
        assertFalse(((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).isTitleEnabled());
        rate(ratePage(activity), 5);
        ratePage(activity).noiseRatingBar.setRating(3);
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The comment page is expected to name the signed-in account's email.
        assertEquals("using chloe.m@example.com", ((TextView) activity.findViewById(R.id.review_contact_email)).getText().toString());
        ((EditText) activity.findViewById(R.id.review_comment_edittext)).setText(TEXT);
        activity.findViewById(R.id.nav_next).performClick();
        Diner.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        JsonObject reservation = server.data.getAsJsonArray("reservations").get(0).getAsJsonObject();
        // The review text is expected on the first reservation's record, under review.review.
        assertEquals(TEXT, reservation.getAsJsonObject("review").get("review").getAsString());
    }

    /** A photo uploaded for a submitted review shows with it in the restaurant's reviews and on its reservation. */
    @Test
    public void aReviewsPhotoComesWithItInTheRestaurantsReviewsAndOnItsReservation() throws Exception {
        // Books a reservation with confirmation 4242 at restaurant 101 for the seeded diner,
        // matching newReview.
        Diners.book(server, Diner.GPID, 4242, 101, "2025-11-14T19:00", 2);
        SubmitReviewActivity activity = open(newReview());
        rate(ratePage(activity), 4);
        ratePage(activity).noiseRatingBar.setRating(2);
        writeAndSubmit(activity, TEXT);
        // the photo is uploaded after the review, as the screen schedules it
        Review review = newReview();
        // Uses the id the server gave the review just submitted, the last one stored for
        // restaurant 101.
        review.setId(reviewsOf(101).get(reviewsOf(101).size() - 1).get("id").getAsString());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "terrace.png");
        // A 100-byte file is enough, since only the caption is checked later.
        Files.write(image.toPath(), new byte[100]);
        ArrayList<Attachment> photos = new ArrayList<>();
        photos.add(new Attachment(Uri.fromFile(image).toString(), "The terrace", false, null));
        Intent upload = SubmitAttachmentService.startUploadForReview(RuntimeEnvironment.getApplication(), review, photos,
                "Trattoria Lanterna", Diner.GPID, 0);
        // Calls onHandleWork directly on the test thread, so the upload has finished before the
        // next step.
        Robolectric.buildService(SubmitAttachmentService.class, upload).create().get().onHandleWork(upload);

        // the restaurant's reviews, as its profile loads them
        AtomicReference<Object> answer = new AtomicReference<>();
        // answer receives either a ReviewsResult or an error, and the assertion message shows
        // which.
        new ReviewsProvider(answer::set, answer::set, new ReviewsRequest(101)).execute();
        Diner.waitFor(() -> answer.get() != null);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof ReviewsResult);
        Review listed = ((ReviewsResult) answer.get()).getReviews().stream()
                .filter(r -> review.getId().equals(r.getId())).findFirst().get();
        assertEquals("The terrace", listed.getPhotos()[0].getCaption());
        // the reservation's copy, which the reservations list opens to edit
        TestObserver<ReservationHistory> history = new ReservationMVPInteractor().fetchReservationHistory(1).test();
        Diner.waitFor(() -> history.valueCount() > 0);
        assertEquals("The terrace", history.values().get(0).getHistory().get(0).getReview().getPhotos()[0].getCaption());
    }

    @Test
    public void submitStaysOffUntilEveryRequiredRatingIsGiven() {
        SubmitReviewActivity activity = open(newReview());
        ReviewFragmentRate page = ratePage(activity);
        rate(page, 5);
        // In North America noise is required too.
        assertFalse(activity.findViewById(R.id.nav_next).isEnabled());
        // Setting noise completes the required set and enables nav_next; clearing food to 0
        // disables it again.
        page.noiseRatingBar.setRating(3);
        assertTrue(activity.findViewById(R.id.nav_next).isEnabled());
        page.foodRatingBar.setRating(0);
        assertFalse(activity.findViewById(R.id.nav_next).isEnabled());
    }

    @Test
    public void anEditedReviewReplacesTheOldOne() throws Exception {
        SubmitReviewActivity first = open(newReview());
        rate(ratePage(first), 3);
        ratePage(first).noiseRatingBar.setRating(3);
        writeAndSubmit(first, TEXT);
        // count is taken after the first submission; the edit must leave it unchanged and replace
        // the last record.
        int count = reviewsOf(101).size();
        JsonObject stored = reviewsOf(101).get(count - 1);

        // The reservations list opens the stored review to edit it.
        Review existing = newReview();
        existing.setId(stored.get("id").getAsString());
        // Prefilling all six ratings, noise included, lets the rating page allow nav_next as soon
        // as the edit opens.
        existing.getStatistics().setOverallRating(3f);
        existing.getStatistics().setFoodRating(3f);
        existing.getStatistics().setServiceRating(3f);
        existing.getStatistics().setAmbienceRating(3f);
        existing.getStatistics().setValueRating(3f);
        existing.getStatistics().setNoiseRating(3f);
        existing.setReview(TEXT);
        SubmitReviewActivity edit = open(existing);
        // Only the overall rating changes, from 3 to 5, which the stored record must reflect.
        ratePage(edit).overallRatingBar.setRating(5);
        writeAndSubmit(edit, TEXT + " Even better the second time.");

        assertEquals(count, reviewsOf(101).size());
        JsonObject replaced = reviewsOf(101).get(count - 1);
        assertEquals(5, replaced.get("rating").getAsInt());
        assertTrue(replaced.get("text").getAsString().endsWith("second time."));
    }

    @Test
    public void leavingAChangedFormAsksToKeepEditingAndCanDiscard() {
        SubmitReviewActivity activity = open(newReview());
        ratePage(activity).overallRatingBar.setRating(2);
        // A changed rating makes back ask before leaving.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is expected to keep editing and leave the screen open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button discards; idling first allows for a finish that happens on a later
        // looper pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTooShortReviewIsRefusedWithItsMessage() throws Exception {
        SubmitReviewActivity activity = open(newReview());
        rate(ratePage(activity), 4);
        ratePage(activity).noiseRatingBar.setRating(2);
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.review_comment_edittext)).setText("Too short.");
        // The comment is too short, so submission is refused: the screen stays open and a dialog
        // shows error_review_too_short.
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_review_too_short), message.getText().toString());
    }
}
