package com.opentable.utils;

import com.google.gson.reflect.TypeToken;
import com.opentable.models.ValueLookup;
import com.opentable.utils.gson.MyGson;
import com.opentable.utils.http.HTTPCache;
import com.opentable.utils.http.HTTPGet;
import com.opentable.utils.http.HTTPGetLight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Class that manages String based config parameters received from the server
 * specifically for the mobile device. This list should be different from
 * a feature configuration. 
 *
 */
public class StartupConfig {

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final int CACHE_TIMEOUT_MILLISECONDS = 60 * 60 * 1000; // One hour
	
	private boolean isFbEnabled = false;
	private boolean isGooglePlusEnabled = false;
	private boolean isRenbeZoPhotoWidgetEnabled = false;
	/**
	 * These defaults remain whenever the cache is missing or a key is absent. Maps v2 search is
	 * the only flag that defaults to on.
	 */
	private boolean isMapsV2SearchEnabled = true;

	/**
	 * Cached data is read at once; values fetched by the refresh are processed when they arrive.
	 */
	public StartupConfig() {
		init();
	}
	
	/**
	 * Handle initial setup of the config based on
	 * either the cached value, or the defaults, if there
	 * is no cached value.
	 */
	private void init() {

		List<ValueLookup> startupConfig = null;

		startupConfig = getStartupConfigCache();
		if (startupConfig != null) {
			processStartupConfigurationResponse(startupConfig);
		} else {
			Log.d("StartupConfig cache values are null!");
		}
	}
	
	private void setIsFbEnabled(boolean isFbEnabled) {
		this.isFbEnabled = isFbEnabled;
	}
	
	public boolean getIsFbEnabled() {
		return isFbEnabled;
	}
	
	private void setIsGooglePlusEnabled(boolean isGooglePlusEnabled) {
		this.isGooglePlusEnabled = isGooglePlusEnabled;
	}
	
	public boolean getIsGooglePlusEnabled() {
		return isGooglePlusEnabled;
	}
	
	public boolean isRenbeZoPhotoWidgetEnabled() {
		return isRenbeZoPhotoWidgetEnabled;
	}
	
	private void setRenbeZoPhotoWidgetEnabled(boolean isRenbeZoPhotoWidgetEnabled) {
		this.isRenbeZoPhotoWidgetEnabled = isRenbeZoPhotoWidgetEnabled;
	}
	
	private void setIsMapsV2SearchEnabled(boolean isMapsV2SearchEnabled) {
		this.isMapsV2SearchEnabled = isMapsV2SearchEnabled;
	}

	/**
	 * Returns an empty list if opening or reading the cache throws. Returns null when there is no
	 * cached response, because Gson parses a null string to null.
	 */
	private List<ValueLookup> getStartupConfigCache() {
		
		List<ValueLookup> valuesList = new ArrayList<ValueLookup>();
		HTTPCache cache = new HTTPCache();
		
		String cacheResponse = null;
		
		try {
			cache.open();

			// Same path and query as the request sent by refreshStartupConfig.
			Url url = new Url("/configuration/")
			.q("valuelookuptype", "mobiledevice");
			
			cacheResponse = cache.read(url.toString());

			TypeToken<List<ValueLookup>> token = new TypeToken<List<ValueLookup>>() {};
			valuesList = MyGson.get().fromJson(cacheResponse, token.getType());
			
			// Expiry is the cache write time plus one hour. Epoch milliseconds do not depend on
			// the time zone, so the UTC calendar only supplies the current instant.
			long cacheTimestamp = cache.getCacheTimestampInMilliseconds() + CACHE_TIMEOUT_MILLISECONDS;
			long curTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

			// The refresh runs asynchronously, and the stale list parsed above is still returned
			// and used.
			if (cacheTimestamp < curTimestamp) {
				refreshStartupConfig(); // Update the cache
			}
		}
		catch (Exception e){
			Log.d(e);
		}
		finally {
			// close runs even when open threw.
			cache.close();
		}
		
		return valuesList;
	}
	
	/*
	 * Refresh the cached startup config from the server
	 */
	private void refreshStartupConfig() {
		TypeToken<List<ValueLookup>> t = new TypeToken<List<ValueLookup>>() {};

		new HTTPGetLight<List<ValueLookup>>(t).invokeAuth().refreshCache().execute(new Url("/configuration/")
			.q("valuelookuptype", "mobiledevice"), new HTTPGet.OnSuccessListener<List<ValueLookup>>() {
				@Override
				public void onSuccess(List<ValueLookup> result) {
					Log.d("Successfully refreshed cache");
					processStartupConfigurationResponse(result);
				}
			}, new HTTPGet.OnExceptionListener() {
				@Override
				public void onException(Exception e) {
					Log.d("Failed to setUser cache");		
				}
			});
	
	}
	
	/**
	 * Process the data value the server sends back
	 * 
	 * @param result
	 *            The config values retrieved from the server response.
	 */
	public void processStartupConfigurationResponse(List<ValueLookup> result) {
		try {
			// Every key also overrides the shipped feature flag of that name.
			Map<String, Integer> featureValues = new HashMap<String, Integer>();
			// Null entries and null keys are skipped, and unknown keys are ignored. Only the value
			// 1 enables a flag; any other value disables it. For a repeated key the last entry
			// wins. A null list throws into the catch below, and the flags keep their defaults.
			for (ValueLookup vlRec : result) {
				if (vlRec != null){
					String key = vlRec.getKey();
					if (key != null) {
						featureValues.put(key, vlRec.getValueInt());
						if(key.equals("android_fb_login_enabled")) {
							boolean isFbEnabled = vlRec.getValueInt() == 1 ? true : false;
							setIsFbEnabled(isFbEnabled);
						} else if(key.equals("android_gplus_enabled")) {
							boolean isGooglePlusEnabled = vlRec.getValueInt() == 1 ? true : false;
							setIsGooglePlusEnabled(isGooglePlusEnabled);
						} else if (key.equals("android_fs_photo_widget")) {
							boolean isPhotoWidgetEnabled = vlRec.getValueInt() == 1 ? true : false;
							setRenbeZoPhotoWidgetEnabled(isPhotoWidgetEnabled);
						} else if (key.equals("android_mapsv2_search_enabled")) {
							boolean isMapsV2Enabled = vlRec.getValueInt() == 1 ? true : false;
							setIsMapsV2SearchEnabled(isMapsV2Enabled);
						}

					}
				} 
			}
			FeatureConfigManager.get().setFeatureConfig(new FeatureConfig(featureValues));
		} catch(Exception e){
			Log.d(e);
		}
	}
	
	public boolean isMapsV2SearchEnabled() {
		return isMapsV2SearchEnabled;
	}
	
	@Override
	public String toString(){
		String itemFormat = "%1$s: %2$s\n\n";
		
		return String.format(itemFormat, "isFbEnabled", isFbEnabled) + 
				 String.format(itemFormat, "isGooglePlusEnabled", isGooglePlusEnabled) +
				 String.format(itemFormat, "isRenbeZoPhotoWidgetEnabled", isRenbeZoPhotoWidgetEnabled);
	}
}
