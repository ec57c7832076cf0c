package com.opentable.ad;

import android.app.Activity;
import android.view.View;

import com.mopub.mobileads.MoPubView;
import com.opentable.Constants;

public class BannerAd{

	/**
	 * 
	 * @param activity Current Activity
	 * @param container Container that holds the view
	 * @return MopubView that is loaded with an ad or hidden, or null on failure.
	 */
	public static MoPubView loadMopubAd(Activity activity, int container) {
		MoPubView mopubAd = null;

		try {
			mopubAd = (MoPubView) activity.findViewById(container);
			if(Constants.MO_PUB_ADS_ENABLED) {
				mopubAd.setAdUnitId(Constants.MO_PUB_AD_UNIT_ID);
				mopubAd.loadAd();
			} else {
				mopubAd.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mopubAd = null;
		}
		return mopubAd;
	}

	public static void destroyMopubAd(MoPubView mopubView) {
		if (mopubView != null) {
			mopubView.destroy();
		}
	}

}
