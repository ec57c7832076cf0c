package com.opentable.activities.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import android.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.utils.FeatureConfig;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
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
        FeatureConfigManager.get().setFeatureConfig(new FeatureConfig(Collections.singletonMap("photoUploadOnReviews", 1)));
        Diner.signIn();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The screen as a past reservation's "write a review" opens it. */
    private SubmitReviewActivity open(Review review) {
        Intent intent = SubmitReviewActivity.start(RuntimeEnvironment.getApplication(), review, "Trattoria Lanterna", Diner.EMAIL);
        ActivityController<SubmitReviewActivity> controller = Robolectric.buildActivity(SubmitReviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Review newReview() {
        Review review = new Review();
        review.setRestaurantId(101);
        review.setConfirmationNumber("4242");
        return review;
    }

    private static ReviewFragmentRate ratePage(SubmitReviewActivity activity) {
        return (ReviewFragmentRate) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReviewFragmentRate).findFirst().get();
    }

    private static void rate(ReviewFragmentRate page, int stars) {
        page.overallRatingBar.setRating(stars);
        page.foodRatingBar.setRating(stars);
        page.serviceRatingBar.setRating(stars);
        page.ambianceRatingBar.setRating(stars);
        page.valueRatingBar.setRating(stars);
    }

    private List<JsonObject> reviewsOf(int rid) {
        return StreamSupport.stream(server.data.getAsJsonArray("reviews").spliterator(), false)
                .map(JsonElement::getAsJsonObject)
                .filter(r -> r.get("restaurantId").getAsInt() == rid)
                .collect(Collectors.toList());
    }

    private static void writeAndSubmit(SubmitReviewActivity activity, String text) throws Exception {
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.review_comment_edittext)).setText(text);
        activity.findViewById(R.id.nav_next).performClick();
        Diner.waitFor(activity::isFinishing);
    }

    @Test
    public void ratesWritesAndSubmitsAReview() throws Exception {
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
        assertEquals(2, stored.get("noiseRating").getAsInt());
    }

    @Test
    public void submitStaysOffUntilEveryRequiredRatingIsGiven() {
        SubmitReviewActivity activity = open(newReview());
        ReviewFragmentRate page = ratePage(activity);
        rate(page, 5);
        // In North America noise is required too.
        assertFalse(activity.findViewById(R.id.nav_next).isEnabled());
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
        int count = reviewsOf(101).size();
        JsonObject stored = reviewsOf(101).get(count - 1);

        // The reservations list opens the stored review to edit it.
        Review existing = newReview();
        existing.setId(stored.get("id").getAsString());
        existing.getStatistics().setOverallRating(3f);
        existing.getStatistics().setFoodRating(3f);
        existing.getStatistics().setServiceRating(3f);
        existing.getStatistics().setAmbienceRating(3f);
        existing.getStatistics().setValueRating(3f);
        existing.getStatistics().setNoiseRating(3f);
        existing.setReview(TEXT);
        SubmitReviewActivity edit = open(existing);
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
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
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
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_review_too_short), message.getText().toString());
    }
}
