/*
 * Tests the background photo upload service against the stub server: photos picked for a
 * restaurant, and a photo attached to a review. setUp starts the server and signs a diner in. Each
 * test builds the work intent through the service's own factory, creates the service with
 * Robolectric and calls onHandleWork directly, so the upload finishes on the test thread before
 * any assertion. Results are checked by reading the restaurant's photos array back out of the
 * server's JSON data.
 */
package com.opentable.photoupload.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.activities.review.Diner;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.photoupload.models.Attachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitAttachmentServiceTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        Diner.signIn();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Writes a file holding exactly the given number of zero bytes; the server records that size,
     * which the assertions read back.
     */
    static Uri image(String name, int bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[bytes]);
        return Uri.fromFile(file);
    }

    /**
     * Creating the service with the same intent and calling onHandleWork directly runs the work
     * synchronously, with no job scheduling involved.
     */
    private void run(Intent work) {
        SubmitAttachmentService service = Robolectric.buildService(SubmitAttachmentService.class, work).create().get();
        service.onHandleWork(work);
    }

    /**
     * Scans the seeded restaurants for the matching id and answers its photos array, or null when
     * no restaurant has that id.
     */
    private JsonArray photosOf(int rid) {
        for (JsonElement e : server.data.getAsJsonArray("restaurants")) {
            if (e.getAsJsonObject().get("id").getAsInt() == rid) {
                return e.getAsJsonObject().getAsJsonArray("photos");
            }
        }
        return null;
    }

    @Test
    public void photosPickedForARestaurantAreUploadedToItsGallery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent picked = new Intent();
        picked.setClipData(new ClipData("photos", new String[]{"image/png"}, new ClipData.Item(image("a.png", 300))));
        picked.getClipData().addItem(new ClipData.Item(image("b.png", 400)));
        List<Attachment> received = new ArrayList<>();
        // Converts the picked ClipData into attachments through the first callback. Both lambdas
        // return null because they implement Kotlin function types, which need a return value from
        // Java.
        SubmitAttachmentServiceKt.onAttachmentsReceived(activity, picked, list -> { received.addAll(list); return null; }, () -> null);
        assertEquals(2, received.size());

        // The count is taken first because the seed may already hold photos for this restaurant.
        int before = photosOf(101).size();
        Intent work = SubmitAttachmentService.startUpload(activity, 101, new ArrayList<>(received), "Trattoria", Diner.GPID, 0);
        run(work);

        JsonArray photos = photosOf(101);
        assertEquals(before + 2, photos.size());
        // Uploads are appended in pick order, so the second file, of 400 bytes, lands one past the
        // earlier count.
        assertEquals(400, photos.get(before + 1).getAsJsonObject().get("bytes").getAsInt());
    }

    @Test
    public void aReviewsPhotosAreUploadedWithTheirCaptionsAndJoinTheReview() throws Exception {
        // The review is stored on the server first, so the upload has a review to attach its photo
        // id to.
        JsonObject stored = new JsonObject();
        stored.addProperty("id", "r-new");
        stored.addProperty("restaurantId", 101);
        stored.addProperty("userId", "5001");
        stored.addProperty("rating", 4);
        stored.addProperty("confirmationNumber", "77");
        server.data.getAsJsonArray("reviews").add(stored);
        Review review = new Review();
        review.setId("r-new");
        review.setRestaurantId(101);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(new Attachment(image("c.png", 100).toString(), "The terrace", false, null));

        run(SubmitAttachmentService.startUploadForReview(RuntimeEnvironment.getApplication(), review, attachments,
                "Trattoria", Diner.GPID, 0));

        JsonArray photos = photosOf(101);
        JsonObject photo = photos.get(photos.size() - 1).getAsJsonObject();
        assertEquals("The terrace", photo.get("caption").getAsString());
        // The review's photos array now holds the uploaded photo's id as its first element.
        assertEquals(photo.get("id"), stored.getAsJsonArray("photos").get(0));
        assertNotNull(photo.get("url"));
    }
}
