/*
 * Callback pair for a WebView page starting and finishing to load, each given the view and the
 * URL.
 */
package com.opentable.activities.restaurant.menu;

import android.webkit.WebView;

public interface BasicWebViewListener {

    public abstract void onPageStarted(WebView view, String url);

    public abstract void onPageFinished(WebView view, String url);
    
}
