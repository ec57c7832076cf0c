/*
 * Opens the About screen under Robolectric and checks each of its five rows. The version and
 * device-key rows are checked by their subtitles. The rate-us, privacy and terms rows are checked
 * by the VIEW intent a tap starts. A last check covers the screen when it is started for the terms
 * page directly.
 */
package com.opentable.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.helpers.DeviceHelper;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * populateItems lays out the list's rows, so getChildAt in subtitle returns real row views
     * instead of null.
     */
    private ListView open() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        ListView list = about.findViewById(R.id.about_list_view);
        shadowOf(list).populateItems();
        return list;
    }

    private String subtitle(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.about_item_subtitle)).getText().toString();
    }

    /**
     * Each call consumes the next recorded started activity, so taps must be checked in the order
     * they are made.
     */
    private Uri tap(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getData();
    }

    @Test
    public void aboutOpensPrivacyAndTermsAndShowsVersionAndDeviceKey() {
        ListView list = open();
        // Row order as used below: 0 rate us, 1 privacy, 2 terms, 3 version, 4 device key.
        assertEquals(5, list.getCount());
        assertEquals(OpenTableApplication.versionName, subtitle(list, 3));
        assertEquals(DeviceHelper.getDeviceGuidHash(), subtitle(list, 4));
        assertEquals(Uri.parse(DomainHelper.getPrivacyPolicyLink()), tap(list, 1));
        assertEquals(Uri.parse(DomainHelper.getTermsOfUseLink()), tap(list, 2));
    }

    @Test
    public void rateUsOpensTheStoreAppElseTheStoreWebPage() {
        ListView list = open();
        // With no activity registered for market URIs, rate-us falls back to the store's http URL.
        assertEquals(Uri.parse(ResourceHelper.getMarketAppUrlHttp()), tap(list, 0));

        // Registers an activity with a VIEW filter for the market scheme in the DEFAULT category,
        // the category implicit intents need to resolve.
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        // Once a market handler resolves, the same row opens the market URL instead.
        assertEquals(Uri.parse(ResourceHelper.getMarketAppUrl()), tap(list, 0));
    }

    @Test
    public void aboutStartedForTheTermsOpensThem() {
        // Started for the TERMS page, the screen launches the terms link during setup, with no tap
        // needed.
        Robolectric.buildActivity(About.class, About.start(app, About.PageType.TERMS)).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(DomainHelper.getTermsOfUseLink()), started.getData());
        assertTrue(started.getAction().equals(Intent.ACTION_VIEW));
    }
}
