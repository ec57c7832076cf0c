package com.opentable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.plus.PlusShare;
import com.opentable.activities.Home;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.deeplink.DeepLinkReader;
import com.opentable.deeplink.DeepLinkType;
import com.opentable.deeplink.launchers.PremiumAccessLauncher;
import com.opentable.utils.Log;
import com.opentable.utils.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A pass-through activity that reads a deep link, starts the matching screen and finishes at once,
 * so it never stays on the back stack.
 */
public class ParseDeepLink extends Activity {
    private DeepLinkReader deepLinkReader;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private PremiumAccessLauncher premiumAccessLauncher;
    /**
     * Google+ shared links use this scheme and carry the real link as a deep-link id.
     */
    private String GOOGLE_DEEPLINK_SCHEME = "vnd.google.deeplink://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String deepLinkUrl = getDeepLinkFromIntent(getIntent());
        Log.d(deepLinkUrl);
        deepLinkReader = new DeepLinkReader(deepLinkUrl);
        directToActivity();
        // This finishes straight after starting the target, so pressing back does not return to
        // this empty activity. A premium access link is looked up first; its launcher finishes.
        if (premiumAccessLauncher == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    private String getDeepLinkFromIntent(Intent intent) {
        String deepLinkData = intent.getDataString();
        // Any other scheme passes through unchanged. A missing data string throws here.
        if (deepLinkData.contains(GOOGLE_DEEPLINK_SCHEME)) {
            deepLinkData = PlusShare.getDeepLinkId(intent);
        }
        return deepLinkData;
    }

    private void directToActivity() {
        DeepLinkType deepLinkType = deepLinkReader.getDeepLinkType();
        // The three restaurant types open the profile, each on its own tab; a premium access link
        // opens its collection. Every other type falls back to home.
        switch (deepLinkType) {
            case RESTAURANTPROFILE:
                directToRestaurantDetails(RestaurantProfileActivity.TAB_PROFILE);
                break;
            case RESTAURANTMENU:
                directToRestaurantDetails(RestaurantProfileActivity.TAB_MENU);
                break;
            case RESTAURANTREVIEWS:
                directToRestaurantDetails(RestaurantProfileActivity.TAB_REVIEWS);
                break;
            case PREMIUMACCESS:
                premiumAccessLauncher = new PremiumAccessLauncher(this, compositeDisposable, new SchedulerProvider());
                premiumAccessLauncher.handle(deepLinkReader);
                break;
            default:
                directToHome();
                break;
        }
    }

    private void directToRestaurantDetails(int tabToDisplay) {
        // Both the restaurant id and the referral id must be positive. Otherwise the link goes
        // home instead of opening a profile for an unknown restaurant.
        if (deepLinkReader.getRestaurantId() > 0 && deepLinkReader.getReferralId() > 0) {
            Intent activityToRun = RestaurantProfileActivity.startFromDeepLink(this, deepLinkReader.getRestaurantId(), String.valueOf(deepLinkReader.getReferralId()), deepLinkReader.getDateTime(), deepLinkReader.getPartySize(), null, null, Uri.EMPTY, tabToDisplay);
            startActivity(activityToRun);
        } else {
            directToHome();
        }
    }

    private void directToHome() {
        Home.start(this);
    }

}
