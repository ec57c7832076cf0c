/*
 * Robolectric test that hosts the dialog in a bare AppCompatActivity, checks that the description
 * passed to create is the text shown, then clicks the dialog's button and checks that the fragment
 * has left the manager. Each show and each click is followed by executePendingTransactions, so the
 * transaction has run before views are read or the tag is looked up.
 */
package com.opentable.restaurant.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.opentable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A special-access description is read and dismissed. */
@RunWith(RobolectricTestRunner.class)
public class SpecialAccessDialogFragmentTest {

    @Test
    public void showsTheDescriptionUntilDismissed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the dialog is shown, so the dialog inflates under the app theme
        // rather than the bare activity's default.
        activity.setTheme(R.style.AppTheme);
        SpecialAccessDialogFragment dialog = SpecialAccessDialogFragment.Companion.create("Tables held for cardholders");
        dialog.show(activity.getSupportFragmentManager(), SpecialAccessDialogFragment.TAG);
        activity.getSupportFragmentManager().executePendingTransactions();

        TextView description = dialog.requireView().findViewById(R.id.dialog_special_access_description);
        assertEquals("Tables held for cardholders", description.getText().toString());

        dialog.requireView().findViewById(R.id.dialog_special_access_btn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // A null lookup by tag proves the click removed the fragment, not just hid its views.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SpecialAccessDialogFragment.TAG));
    }
}
