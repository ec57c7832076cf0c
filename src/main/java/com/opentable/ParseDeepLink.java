package com.opentable;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.plus.PlusShare;
import com.opentable.activities.Home;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.dataservices.mobilerest.adapter.ReservationAdapter;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationRequest;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.deeplink.DeepLinkReader;
import com.opentable.deeplink.DeepLinkType;
import com.opentable.deeplink.launchers.PremiumAccessLauncher;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.utils.Log;
import com.opentable.utils.SchedulerProvider;
import com.opentable.utils.StartupConfig;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A pass-through activity that reads a deep link, starts the matching screen and finishes at once,
 * so it never stays on the back stack.
 */
public class ParseDeepLink extends Activity {
    private DeepLinkReader deepLinkReader;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private PremiumAccessLauncher premiumAccessLauncher;
    private ReservationAdapter invitationAdapter;
    private DataSetObserver invitationObserver;
    /**
     * Google+ shared links use this scheme and carry the real link as a deep-link id.
     */
    private String GOOGLE_DEEPLINK_SCHEME = "vnd.google.deeplink://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A link may start the process: the startup configuration is loaded as the launcher loads it.
        new StartupConfig();

        String deepLinkUrl = getDeepLinkFromIntent(getIntent());
        Log.d(deepLinkUrl);
        deepLinkReader = new DeepLinkReader(deepLinkUrl);
        directToActivity();
        // This finishes straight after starting the target, so pressing back does not return to
        // this empty activity. A premium access link is looked up first; its launcher finishes, as
        // does the read of an invitation's reservation.
        if (premiumAccessLauncher == null && invitationAdapter == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        if (invitationAdapter != null && invitationObserver != null) {
            invitationAdapter.unregisterObserver(invitationObserver);
            invitationObserver = null;
        }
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
            case INVITATION:
                directToInvitation();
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

    /**
     * An invitation names its reservation (restaurant, confirmation number, token): the reservation
     * is read with its token, as the signed-in diner sees it, and opens on its details, where a
     * guest answers the invitation. One that can't be read goes home.
     */
    private void directToInvitation() {
        Reservation invited = new Reservation();
        invited.setRestaurantId(deepLinkReader.getRestaurantId());
        invited.setConfirmationNumber(deepLinkReader.getConfirmationNumber());
        invited.setToken(deepLinkReader.getToken());
        invitationAdapter = new ReservationAdapter(new ReservationRequest(invited, null, null, true));
        invitationObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                ReservationHistoryItem found = invitationAdapter.getResult();
                if (invitationAdapter.getError() == null && found != null) {
                    startActivity(ReservationDetailsActivity.startFromProfile(ParseDeepLink.this,
                            Reservation.createFromJsonResponseObject(found, UserDetailManager.get().getUser().getEmail())));
                } else {
                    directToHome();
                }
                finish();
            }
        };
        invitationAdapter.registerObserver(invitationObserver);
        invitationAdapter.fetchResponse();
    }

    private void directToHome() {
        Home.start(this);
    }

}
