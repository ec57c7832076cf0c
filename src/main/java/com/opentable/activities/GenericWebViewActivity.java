/*
 * Builds a bare WebView screen from intent extras. startWithUrl passes a URL and a title;
 * startWithUrlAndReservation passes a URL, a JavaScript switch, a title resource and a
 * reservation. onCreate sets the title and either loads the URL or restores the saved page
 * history. On any close, finish opens home with the reservation's details above it when a
 * reservation came along.
 */
package com.opentable.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.models.Reservation;

/**
 * A web page inside the app, such as a programme's page or a card issuer's 3-D Secure check. When
 * the page belongs to a booking just made, closing it shows home with that reservation's details.
 */
public class GenericWebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TITLE_RES = "titleRes";
    private static final String EXTRA_JAVASCRIPT = "javascript";
    private static final String EXTRA_RESERVATION = "reservation";

    private WebView webView;

    public static Intent startWithUrl(Context context, String url, String title) {
        return new Intent(context, GenericWebViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title);
    }

    public static Intent startWithUrlAndReservation(Context context, String url, boolean enableJavascript,
                                                    int titleRes, Reservation reservation) {
        return new Intent(context, GenericWebViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_JAVASCRIPT, enableJavascript)
                .putExtra(EXTRA_TITLE_RES, titleRes)
                .putExtra(EXTRA_RESERVATION, reservation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        int titleRes = getIntent().getIntExtra(EXTRA_TITLE_RES, 0);
        // A title resource wins over a title string. A value of 0 means no resource was given, as
        // with startWithUrl.
        String title = titleRes != 0 ? getString(titleRes) : getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // JavaScript stays off unless the extra turns it on, and only startWithUrlAndReservation
        // sets that extra.
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JAVASCRIPT, false));
        // With a WebViewClient set, links open inside this view instead of going out to a browser.
        webView.setWebViewClient(new WebViewClient());
        // restoreState returns null when the bundle holds no page history; then, as on a first
        // start, the URL is loaded afresh.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the page history lets a recreated screen come back to the same page without
        // loading the URL again.
        webView.saveState(outState);
    }

    @Override
    public void finish() {
        Reservation reservation = getIntent().getParcelableExtra(EXTRA_RESERVATION);
        if (reservation != null) {
            // Home comes first in the array, so the details screen sits on top of it. Home's
            // clear-top flag drops any screens above an existing home.
            startActivities(new Intent[]{Home.getIntent(this),
                    ReservationDetailsActivity.startFromConfirmReservation(this, reservation, null, null, false)});
        }
        super.finish();
    }
}
