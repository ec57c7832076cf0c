/*
 * Shows a 4 by 4 bitmap in the image dialog fragment on a bare activity and checks that the same
 * bitmap object is displayed. It then taps the image and expects the fragment to be gone.
 */
package com.opentable.views;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.opentable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A photo shown full screen closes on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ImageDialogFragmentTest {

    @Test
    public void showsTheBitmapUntilTapped() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageDialogFragment dialog = ImageDialogFragment.newInstance(bitmap);
        dialog.show(activity.getSupportFragmentManager(), "image");
        // show commits its transaction asynchronously, so pending transactions run before the view
        // is read.
        activity.getSupportFragmentManager().executePendingTransactions();

        ImageView image = dialog.requireView().findViewById(R.id.image);
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        image.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Once the tap's dismissal is processed, no fragment remains under the "image" tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("image"));
    }
}
