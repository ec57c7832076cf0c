/*
 * Walks the premium table tour while signed out: it pages to the last page, checks that card
 * verification sends the diner to sign in, and checks that the last page's button closes the tour.
 */
package com.opentable.activities.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.opentable.R;
import com.opentable.activities.LoginActivity;
import com.opentable.helpers.LogoutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PremiumTableTourTest {

    @Test
    public void pagesGoOnToTheLastWhoseButtonClosesTheTour_verifyingACardAsksToSignIn() {
        // Logging out first makes the card-verification button lead to LoginActivity instead of
        // verifying.
        LogoutHelper.logout(null);
        PremiumTableTour tour = Robolectric.buildActivity(PremiumTableTour.class,
                PremiumTableTour.Companion.start(RuntimeEnvironment.getApplication(), "Premium Dialog")).setup().get();
        ViewPager pager = tour.findViewById(R.id.tour_viewpager);
        Button next = tour.findViewById(R.id.btnRight);

        // Two clicks move the pager from page 0 to page 2, the last one, where the right button's
        // label changes.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(tour.getString(R.string.tour_do_it_thanks), next.getText().toString());

        tour.findViewById(R.id.btn_card_verification).performClick();
        // The sign-in screen is started for a result, so it is read from the started-for-result
        // queue.
        Intent signIn = shadowOf(tour).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());

        // On the last page the same right button finishes the activity instead of paging.
        next.performClick();
        assertTrue(tour.isFinishing());
    }
}
