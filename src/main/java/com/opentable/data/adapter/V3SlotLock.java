/*
 * Posts a slot lock request to /slotlock/ for one restaurant, time and party size; the parsed
 * SlotLock goes to the success listener and errors go to the exception listener.
 */
package com.opentable.data.adapter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.SlotLock;
import com.opentable.utils.Strings;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGet;
import com.opentable.utils.http.HTTPPost;

import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP POST data for /slotlock
 *
 */
public class V3SlotLock extends HTTPPost<SlotLock> {

    private Url url;
    private HTTPGet.OnSuccessListener<?> successListener;
    private HTTPGet.OnExceptionListener exceptionListener;

    /**
     * Keeps the caller's Activity and stores only the listeners; the form is built per request.
     */
    public V3SlotLock(Activity activity, HTTPGet.OnSuccessListener<?> successListener, HTTPGet.OnExceptionListener
            exceptionListener) {
        super(activity, new TypeToken<SlotLock>() {
        });
        url = new Url("/slotlock/");
        this.successListener = successListener;
        this.exceptionListener = exceptionListener;

    }

    /**
     * Builds a fresh form on every call, so one instance can lock different slots. The time is
     * ISO-formatted without a time zone, and the numbers are sent as decimal strings. The keys are
     * sent exactly as written.
     */
    public void getSlotLock(int rid, Date reservationTime, int partySize, String timeSecurityId, String
            resultsKey) {
        String isoDate = ResourceHelper.getIsoFormatNoTz().format(reservationTime);
        NameValuePair[] formParameters = new NameValuePair[]{
                new BasicNameValuePair("rid", Strings.toString(rid)),
                new BasicNameValuePair("datetime", isoDate),
                new BasicNameValuePair("partysize", Integer.toString(partySize)),
                new BasicNameValuePair("timesecurityID", timeSecurityId),
                new BasicNameValuePair("restultskey", resultsKey)
        };

        execute(url, formParameters, successListener, exceptionListener);
    }
}
