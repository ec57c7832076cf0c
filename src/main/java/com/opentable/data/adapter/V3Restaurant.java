/*
 * Fetches one restaurant's details with a cached GET to /restaurantV6, keyed by restaurant id.
 */
package com.opentable.data.adapter;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.reflect.TypeToken;
import com.opentable.models.Restaurant;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGet;

/**
 * HTTP GET data for /restaurantV6
 *
 */
public class V3Restaurant extends HTTPGet<Restaurant> {

    private Url url;
    private Object listener;
    private DialogInterface.OnClickListener errorDialogListener;

    public V3Restaurant(Activity activity, TypeToken<?> token) {
        super(activity, token);
        url = new Url("/restaurantV6");
    }

    /**
     * The activity serves as the result listener, and errorDialogHandler is passed on with each
     * request; no cache max age is set here, unlike the search requests.
     */
    public V3Restaurant(Activity activity, DialogInterface.OnClickListener errorDialogHandler) {
        this(activity, new TypeToken<Restaurant>() {
        });
        doCache();
        this.activity = activity;
        this.listener = activity;
        this.errorDialogListener = errorDialogHandler;
    }

    /**
     * Adds rid to the stored Url and runs the request.
     */
    public void getDetails(int rid) {
        // execute request
        url.q("rid", rid);
        execute(url, listener, errorDialogListener);
    }
}
