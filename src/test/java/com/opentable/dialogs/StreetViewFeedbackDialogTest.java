/*
 * Builds the street view feedback dialog on a bare FragmentActivity for a restaurant with id 101
 * and checks both ways out of it. Tapping an answer dismisses the dialog and shows the thanks
 * toast, while back dismisses it with no toast.
 */
package com.opentable.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** "Was street view helpful?": an answer thanks the diner, going back answers nothing. */
@RunWith(RobolectricTestRunner.class)
public class StreetViewFeedbackDialogTest {

    private StreetViewFeedbackDialog show() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the dialog is built, because the dialog takes this activity as
        // its context.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        RestaurantAvailability restaurant = new RestaurantAvailability();
        restaurant.setId(101);
        StreetViewFeedbackDialog dialog = new StreetViewFeedbackDialog(activity, restaurant);
        dialog.show();
        return dialog;
    }

    @Test
    public void anAnswerIsThankedAndClosesTheDialog() {
        StreetViewFeedbackDialog dialog = show();
        dialog.findViewById(R.id.street_view_feedback_dialog_35).performClick();
        // The dismiss and the toast may be posted, so the main looper is drained before checking
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goingBackThanksNoOne() {
        StreetViewFeedbackDialog dialog = show();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Robolectric resets toasts between tests, so null here means this test showed none.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
