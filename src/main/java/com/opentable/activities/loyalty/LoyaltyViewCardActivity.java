/*
 * Opens a full-screen web view on the card's address from the intent and titles the screen with
 * the restaurant's name. start builds the intent that these extras are read from.
 */
package com.opentable.activities.loyalty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.opentable.activities.BaseActivity;
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardCardType;

/**
 * Shows the dining reward card attached to a reservation (the card's document), titled with the
 * restaurant it is spent at.
 */
public class LoyaltyViewCardActivity extends BaseActivity {
    static final String EXTRA_PDF_URL = "pdfUrl";
    static final String EXTRA_MERCHANT_NAME = "merchantName";
    static final String EXTRA_CARD_TYPE = "cardType";
    static final String EXTRA_TOKEN = "token";

    public static Intent start(Context context, String pdfUrl, String merchantName, DiningRewardCardType cardType, String token) {
        return new Intent(context, LoyaltyViewCardActivity.class)
                .putExtra(EXTRA_PDF_URL, pdfUrl)
                .putExtra(EXTRA_MERCHANT_NAME, merchantName)
                .putExtra(EXTRA_CARD_TYPE, cardType)
                .putExtra(EXTRA_TOKEN, token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the name extra the title is null.
        setTitle(getIntent().getStringExtra(EXTRA_MERCHANT_NAME));
        WebView card = new WebView(this);
        setContentView(card);
        String url = getIntent().getStringExtra(EXTRA_PDF_URL);
        // Without an address the view stays blank; nothing is loaded.
        if (url != null) {
            card.loadUrl(url);
        }
    }
}
