/*
 * Routes a reservation confirmation link to a screen. The link's parameters are parsed once. If
 * they support a confirmation page, a slot lock is requested for the linked restaurant, time and
 * party size, then the restaurant's details, and both open the confirmation screen. A slot lock
 * failure, or a lock carrying an error id, opens the restaurant profile instead, and a details
 * error dialog leads home. The slotLock and restaurant fields carry results between these
 * asynchronous steps, so the confirmation page can only be built after both are set.
 */
package com.opentable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.opentable.activities.ConfirmReservation;
import com.opentable.activities.Home;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.data.adapter.V3Restaurant;
import com.opentable.data.adapter.V3SlotLock;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.deeplink.ConfirmationDeepLinkData;
import com.opentable.models.Restaurant;
import com.opentable.models.SlotLock;
import com.opentable.utils.Log;
import com.opentable.utils.StartupConfig;
import com.opentable.utils.http.HTTPGet;

import java.util.Date;

/**
 * Implements the Restaurant success listener itself, so restaurant details arrive in onSuccess
 * below.
 */
public class ConfirmationDeepLink extends Activity implements HTTPGet.OnSuccessListener<Restaurant> {
    /**
     * Set in onCreate before any routing, and read by every redirect afterwards.
     */
    private ConfirmationDeepLinkData deepLinkData;
    /**
     * Holds a lock only when the response carried no positive error id.
     */
    private SlotLock slotLock;
    private Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A link may start the process: the startup configuration is loaded as the launcher loads it.
        new StartupConfig();
        Intent intent = getIntent();
        // The activity expects to be started with a data URI, since it is dereferenced directly on
        // the next line.
        Uri uri = intent.getData();
        Log.d(uri.toString());
        deepLinkData = new ConfirmationDeepLinkData(uri);
        startApiCallsForRedirectInfo(deepLinkData);
    }

    private void startApiCallsForRedirectInfo(ConfirmationDeepLinkData deepLinkData) {
        // Confirmation is checked first, so a link that supports both pages goes to confirmation
        // rather than the profile.
        if (deepLinkData.paramsSupportConfirmationPage()) {
            startSlotLock(deepLinkData);
        } else if (deepLinkData.paramsSupportRestaurantDetailsPage()) {
            redirectToRestProfile();
        } else {
            redirectToHome();
        }
    }


    private void startSlotLock(ConfirmationDeepLinkData deepLinkData) {
        int rid = deepLinkData.getRid();
        Date dateTime = deepLinkData.getDateTime();
        int partySize = deepLinkData.getPartySize();
        String securityId = deepLinkData.getSecurityId();
        String resultsKey = deepLinkData.getResultsKey();
        getSlotLock(rid, dateTime, partySize, securityId, resultsKey);
    }

    /**
     * Any exception, of whatever kind, falls back to the restaurant profile rather than home.
     */
    private void getSlotLock(int rid, Date dateTime, int partySize, String securityId, String resultsKey) {
        HTTPGet.OnSuccessListener<SlotLock> onSuccessListener = new HTTPGet.OnSuccessListener<SlotLock>() {
            @Override
            public void onSuccess(SlotLock result) {
                slotLockOnSuccess(result);
            }
        };

        HTTPGet.OnExceptionListener onExceptionListener = new HTTPGet.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                slotLockOnError();
            }
        };

        V3SlotLock v3SlotLock = new V3SlotLock(this, onSuccessListener, onExceptionListener);
        v3SlotLock.getSlotLock(rid, dateTime, partySize, securityId, resultsKey);
    }

    protected void slotLockOnError() {
        redirectToRestProfile();
    }

    private void redirectToRestProfile() {
        // Opens the profile tab with the link's restaurant, referral id as text, time and party
        // size.
        Intent intent = RestaurantProfileActivity.startFromDeepLink(this, deepLinkData.getRid(), String.valueOf(deepLinkData.getReferralId()), deepLinkData.getDateTime(), deepLinkData.getPartySize(), null, null, Uri.EMPTY, RestaurantProfileActivity.TAB_PROFILE);
        startActivity(intent);
    }

    protected void slotLockOnSuccess(SlotLock result) {
        // Only an error id above zero counts as failure. For example, id 3 opens the profile,
        // while 0 keeps the lock and goes on to fetch details.
        if (result.getErrorId() > 0) {
            redirectToRestProfile();
        } else {
            slotLock = result;
            getRestaurantDetails();
        }
    }

    private void getRestaurantDetails() {
        int rid = deepLinkData.getRid();
        // A details error leads home, unlike slot lock failures, which lead to the profile.
        DialogInterface.OnClickListener errorDialogHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                redirectToHome();
            }
        };
        V3Restaurant v3Restaurant = new V3Restaurant(this, errorDialogHandler);
        v3Restaurant.getDetails(rid);
    }

    @Override
    public void onSuccess(Restaurant result) {
        restaurant = result;
        redirectToConfirmationPage();
    }

    private void redirectToConfirmationPage() {
        // This needs both slotLock and restaurant to be set. The restaurant comes from the details
        // response, and everything else from the link and the held slot.
        MakeRequest makeRequest = new MakeRequest();
        makeRequest.setRid(deepLinkData.getRid());
        makeRequest.setDateTime(deepLinkData.getDateTime());
        makeRequest.setPartySize(deepLinkData.getPartySize());
        makeRequest.setSlotLockId(slotLock.getSlotLockID());
        makeRequest.setPoints(deepLinkData.getPoints());
        // Fully qualified because the imported SlotLock name is taken by the models class.
        com.opentable.dataservices.mobilerest.model.reservation.SlotLock lock = new com.opentable.dataservices.mobilerest.model.reservation.SlotLock();
        lock.setId(slotLock.getSlotLockID());
        lock.setRid(deepLinkData.getRid());
        lock.setDate(deepLinkData.getDateTime());
        lock.setPartySize(deepLinkData.getPartySize());
        // Only the request, lock, restaurant and time are passed; the other flags are false and
        // the other arguments are null.
        Intent intent = ConfirmReservation.start(this, makeRequest, null, lock, restaurant, deepLinkData.getDateTime(),
                false, false, false, false, false, null, null, null, null, null, null, null, null, null, null, null, null, null);
        startActivity(intent);
    }

    private void redirectToHome() {
        Home.start(this);
    }

}
