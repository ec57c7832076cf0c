/*
 * Builds and sends a cached GET to /availtonight for tables at one date and party size, either
 * around a coordinate or within a region. The constructor fixes the dt, ps and ccresults query
 * values. One of the two search methods then adds location values and runs the request, and
 * results go to the stored listener.
 */
package com.opentable.data.adapter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.SearchResultSet;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGetLight;

import java.util.Date;

/**
 * HTTP GET data for /availtonight
 *
 */
public class V3GreatTables extends HTTPGetLight<SearchResultSet> {

    private Url url;
    private Object listener;

    private V3GreatTables(Activity activity, TypeToken<?> token) {
        super(activity, token);
        url = new Url("/availtonight");
    }

    private V3GreatTables(Activity activity, Date dateTime, int partySize) {
        this(activity, new TypeToken<SearchResultSet>() {
        });
        doCache();
        cacheMaxAge(120000);

        this.activity = activity;
        this.listener = activity;

        url.q("dt", ResourceHelper.getIsoFormatNoTz().format(dateTime));
        url.q("ps", partySize);
        url.q("ccresults", 1);
    }

    /**
     * Passes a new Activity up the constructor chain, then replaces the listener so results reach
     * the caller's object instead.
     */
    public V3GreatTables(Object listener, Date dateTime, int partySize) {
        this(new Activity(), dateTime, partySize);
        this.listener = listener;
    }

    public void greatTablesGeo(double latitude, double longitude, double miles, int n) {
        url.q("lat", DomainHelper.formatCoordinate(latitude));
        url.q("long", DomainHelper.formatCoordinate(longitude));
        url.q("miles", DomainHelper.formatCoordinate(miles));
        url.q("n", n);
        url.q("hasimage", 1);
        execute(url, listener);
    }

    /**
     * Unlike the geo variant, it sends regionID with no lat or long, but keeps miles, n and
     * hasimage=1.
     */
    public void greatTablesRegion(double miles, int n, String regionId) {
        url.q("regionID", regionId);
        url.q("miles", DomainHelper.formatCoordinate(miles));
        url.q("n", n);
        url.q("hasimage", 1);
        execute(url, listener);
    }

}
