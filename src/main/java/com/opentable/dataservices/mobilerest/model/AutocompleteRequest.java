/*
 * Builds the JSON body for an autocomplete call: setTerm and setLocation store values, and
 * getJsonObject formats them with a session key into a fixed template. The session key is read
 * from the device's Android ID when the object is constructed, so DataService must already hold a
 * context by then.
 */
package com.opentable.dataservices.mobilerest.model;

import android.provider.Settings;

import com.opentable.dataservices.DataService;

import java.util.Locale;

public class AutocompleteRequest {

	private static final String payloadTemplate = "{ \"source\": \"ot-android\", \"term\": \"%s\", \"restaurants\":{ \"includeLocation\": true,%s \"search\": true }, \"sessionKey\": \"%s\" }";
	private static final String locationParamTemplate = " \"location\":{ \"latitude\": %f, \"longitude\": %f },";
	
	private String term = null;
	
	private double latitude = Double.NaN;
	
	private double longitude = Double.NaN;
	
	private String sessionKey = getSessionKey();

	public AutocompleteRequest() {
	}
	
	public String getJsonObject(){
		String payload;
		String locationParam = "";
		
		// The location block is added only when both coordinates were set; with the NaN defaults
		// it stays empty and includeLocation is followed directly by search.
		if(!Double.isNaN(latitude) && !Double.isNaN(longitude)){
			// Locale.US keeps a period as the decimal mark, and %f prints six decimals, so 40.5
			// becomes 40.500000.
			locationParam = String.format(Locale.US, locationParamTemplate, latitude, longitude);
		}
		
		payload = String.format(Locale.US, payloadTemplate, term, locationParam, sessionKey);
		return payload;
	}
	
	private String getSessionKey(){
		return Settings.Secure.getString(DataService.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
	}

	/**
	 * Sets the term to be sent for the autocomplete request
	 * 
	 * @param term 
	 * 
	 */
	public void setTerm(String term) {
		this.term = term;
	}
	
	/**
	 * Set location parameters for a search
	 * @param latitude
	 * @param longitude
	 */
	public void setLocation(double latitude, double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
