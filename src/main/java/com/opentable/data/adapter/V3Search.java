/*
 * Runs cached table searches for one date and party size against two endpoints held side by side.
 * The constructor writes dt, ps and ccresults into both Urls because the endpoint is chosen only
 * when a search method is called. searchSingle uses /table/, while searchGeo and searchRegion use
 * /table/v2. If popOnly is wanted, it must be called before the search method.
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
 * HTTP GET data for /table/ and /table/v2
 *
 * - "/table/" returns a single restaurant via the "rid" param
 * - "/table/v2" returns geo restaurants via the "miles", "lat", "long" params,
 *   or region restaurants via the "regionID" and "metroID" params
 *
 */
public class V3Search extends HTTPGetLight<SearchResultSet> {

    /**
     * searchGeo always asks for the first page, because this row index never changes.
     */
    private static final int DEFAULT_ROW_INDEX = 0;

    private Url urlV1;
    private Url urlV2;
    private boolean popOnly = false;
    private Object listener;

    private V3Search(Activity activity, TypeToken<?> token) {
        super(activity, token);
        urlV1 = new Url("/table/");
        urlV2 = new Url("/table/v2");
    }

    public V3Search popOnly() {
        popOnly = true;
        return this;
    }

    public V3Search(Activity activity, Date dateTime, int partySize) {
        this(activity, new TypeToken<SearchResultSet>() {
        });
        doCache();
        cacheMaxAge(120000);

        this.activity = activity;
        this.listener = activity;

        for (Url url : new Url[]{urlV1, urlV2}) {
            url.q("dt", ResourceHelper.getIsoFormatNoTz().format(dateTime));
            url.q("ps", partySize);
            url.q("ccresults", 1);
        }
    }

    /**
     * Same as the Activity constructor, but results go to the given listener rather than to the
     * new Activity created for the base class.
     */
    public V3Search(Object listener, Date dateTime, int partySize) {
        this(new Activity(), dateTime, partySize);
        this.listener = listener;
    }

    public void searchGeo(double latitude, double longitude, double miles, int n) {
        urlV2.q("lat", DomainHelper.formatCoordinate(latitude));
        urlV2.q("long", DomainHelper.formatCoordinate(longitude));
        urlV2.q("miles", DomainHelper.formatCoordinate(miles));
        urlV2.q("pagesize", n);
        urlV2.q("rowindex", DEFAULT_ROW_INDEX);
        if(popOnly) {
            urlV2.q("incented", "1");
        }
        execute(urlV2, listener);
    }

    /**
     * Example: popOnly().searchSingle(42) sends /table/ with dt, ps, ccresults=1, rid=42 and
     * incented=1.
     */
    public void searchSingle(int rid) {
        urlV1.q("rid", rid);
        if(popOnly) {
            urlV1.q("incented", "1");
        }
        execute(urlV1, listener);
    }

    /**
     * Sends regionID and metroID with no paging values.
     */
    public void searchRegion(int metroId, String regionId) {
        urlV2.q("regionID", regionId);
        urlV2.q("metroID", metroId);
        if(popOnly) {
            urlV2.q("incented", "1");
        }
        execute(urlV2, listener);
    }
}
