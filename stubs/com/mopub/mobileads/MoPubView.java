/*
 * Stand-in for MoPub's banner ad view (an ad service, not rebuilt): a view that keeps its ad unit id
 * and shows no ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}
