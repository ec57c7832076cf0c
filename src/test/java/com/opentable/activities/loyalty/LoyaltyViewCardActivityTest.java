/*
 * One test builds the card viewer from the intent returned by LoyaltyViewCardActivity.start, which
 * takes a card URL, a restaurant name, a card type and a token. It checks that the restaurant name
 * becomes the title and the card URL is loaded in a WebView.
 */
package com.opentable.activities.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardCardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyViewCardActivityTest {

    @Test
    public void showsTheRewardCardTitledWithTheRestaurant() {
        String card = "http://127.0.0.1:18080/rewards/cards/r-501.pdf";
        LoyaltyViewCardActivity activity = Robolectric.buildActivity(LoyaltyViewCardActivity.class,
                LoyaltyViewCardActivity.start(RuntimeEnvironment.getApplication(), card, "Trattoria Lanterna",
                        DiningRewardCardType.GIFTS, "tok-501")).setup().get();
        assertEquals("Trattoria Lanterna", activity.getTitle().toString());
        // The WebView is the first child of android.R.id.content, the view the activity set as its
        // whole content.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(card, shadowOf(page).getLastLoadedUrl());
    }
}
