/*
 * Tests the photo-attach fragment, hosted in a bare FragmentActivity, from picking images to
 * captioning them and to limits on count and size. Helpers write zero-filled files of a chosen
 * size into the app cache and wrap their URIs in ClipData, the way a multi-select picker returns
 * them. The tests then pass that data straight to onActivityResult with request code 0. The
 * captions screen's result goes back through onActivityResult with request code 200, after which
 * the presenter holds the attachments. The boolean given to start chooses between a mode that
 * refuses a fifth photo, with a captions message, and one that keeps five.
 */
package com.opentable.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.photoupload.details.SubmitAttachmentDetailsActivity;
import com.opentable.photoupload.models.Attachment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SubmitAttachmentsFragmentTest {
    private FragmentActivity activity;
    private SubmitAttachmentsFragment fragment;

    @Before
    public void setUp() {
        // The host is a plain FragmentActivity, so the fragment is added into the platform content
        // container. commitNow followed by idling makes its view exist before any test reads it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = SubmitAttachmentsFragment.start(new ArrayList<>(), false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the size matters here. The file holds that many zero bytes, not a real image, and the
     * long is narrowed to int for the array.
     */
    private static Uri image(String name, long bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[(int) bytes]);
        return Uri.fromFile(file);
    }

    /**
     * The first URI seeds the ClipData and the rest are appended in order, so at least one URI is
     * required or the array index fails.
     */
    private static Intent picked(Uri... uris) {
        Intent data = new Intent();
        data.setClipData(new ClipData("photos", new String[]{"image/*"}, new ClipData.Item(uris[0])));
        for (int i = 1; i < uris.length; i++) {
            data.getClipData().addItem(new ClipData.Item(uris[i]));
        }
        return data;
    }

    /**
     * Answers null when the error view is hidden, so tests can assert that no error is shown.
     */
    private String error() {
        TextView error = fragment.requireView().findViewById(R.id.photos_error_view);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void picksPhotosAndCaptionsThemIntoThumbnails() throws Exception {
        View add = fragment.requireView().findViewById(R.id.add_photos_button);
        add.performClick();
        // Without the permission the diner is asked for it first.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting the permission and registering a handler for an image ACTION_OPEN_DOCUMENT
        // intent lets the second tap find a picker to launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.photos";
        picker.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*"), picker);
        add.performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());

        // Two files of 2000 and 3000 bytes are within both limits, so the fragment goes on to
        // start the captions screen.
        fragment.onActivityResult(0, Activity.RESULT_OK, picked(image("a.jpg", 2000), image("b.jpg", 3000)));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubmitAttachmentDetailsActivity.class.getName(), details.getComponent().getClassName());

        // The captions screen is built from the exact intent the fragment started, so it receives
        // the two picked photos.
        SubmitAttachmentDetailsActivity detailsScreen = Robolectric.buildActivity(SubmitAttachmentDetailsActivity.class, details).setup().get();
        // Rows of the container follow pick order, so the first row belongs to the first file.
        View firstRow = ((android.view.ViewGroup) detailsScreen.findViewById(R.id.attachments_container)).getChildAt(0);
        ((EditText) firstRow.findViewById(R.id.caption)).setText("The pasta");
        detailsScreen.findViewById(R.id.done_button).performClick();
        Intent result = shadowOf(detailsScreen).getResultIntent();
        assertNotNull(result);

        // Request code 200 routes the captions screen's answer back into the fragment, which
        // builds the thumbnail list from it.
        fragment.onActivityResult(200, Activity.RESULT_OK, result);
        RecyclerView thumbnails = fragment.requireView().findViewById(R.id.photos_recycler_view);
        assertEquals(2, thumbnails.getAdapter().getItemCount());
        ArrayList<Attachment> attachments = fragment.getPresenter().getAttachments();
        assertEquals("The pasta", attachments.get(0).getCaption());
    }

    @Test
    public void tooManyOrTooLargePhotosAreRefusedWithTheirMessage() throws Exception {
        // Five tiny files: only the count breaks the limit in this mode.
        fragment.onActivityResult(0, Activity.RESULT_OK, picked(image("1.jpg", 10), image("2.jpg", 10),
                image("3.jpg", 10), image("4.jpg", 10), image("5.jpg", 10)));
        assertEquals("You can add up to 4 photos with captions.", error());
        // A refused pick starts no captions screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // One byte over the helper's size limit, with a single photo, so only the size rule
        // applies.
        fragment.onActivityResult(0, Activity.RESULT_OK, picked(image("big.jpg", AttachmentsHelper.MAX_FILE_SIZE_BYTES + 1)));
        assertEquals("Each photo must be smaller than 10 MB.", error());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutCaptionsFivePhotosAreKept() throws Exception {
        fragment = SubmitAttachmentsFragment.start(new ArrayList<>(), true);
        // replace swaps out the fragment from setUp, so only the new one receives results.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        fragment.onActivityResult(0, Activity.RESULT_OK, picked(image("1.jpg", 10), image("2.jpg", 10),
                image("3.jpg", 10), image("4.jpg", 10), image("5.jpg", 10)));
        SubmitAttachmentDetailsActivity detailsScreen = Robolectric.buildActivity(SubmitAttachmentDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Done is pressed without typing any caption.
        detailsScreen.findViewById(R.id.done_button).performClick();

        fragment.onActivityResult(200, Activity.RESULT_OK, shadowOf(detailsScreen).getResultIntent());
        // All five photos are kept and no error is shown in this mode.
        assertEquals(5, fragment.getPresenter().getAttachments().size());
        assertEquals(null, error());
    }
}
