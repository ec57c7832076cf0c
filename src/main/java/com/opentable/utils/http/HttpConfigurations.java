/*
 * Gives per-URL timeouts in milliseconds by exact string match. Unlisted URLs get 90,000 ms (90 s)
 * for both connect and read; the URL from getFacebookPermissionsUrl gets 4,000 ms.
 */
package com.opentable.utils.http;

import com.opentable.helpers.DomainHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpConfigurations {
	private static final int defaultConnectionTimeout = 90000;
	private static final int defaultReadTimeout = 90000;
	
	private static final Map<String, Integer> connectionTimeoutMap = new HashMap<String, Integer>();
	private static final Map<String, Integer> readTimeoutMap = new HashMap<String, Integer>();

	static {
		// Evaluated once at class load, so the key is the URL the helper returned then.
		connectionTimeoutMap.put(DomainHelper.getFacebookPermissionsUrl(), 4000);
		readTimeoutMap.put(DomainHelper.getFacebookPermissionsUrl(), 4000);
	}

	public static int getConnectionTimeoutForUrl(String url) {
		return connectionTimeoutMap.containsKey(url)?
				connectionTimeoutMap.get(url):
				defaultConnectionTimeout;
	}
	
	public static int getReadTimeoutForUrl(String url) {
		return readTimeoutMap.containsKey(url)?
				readTimeoutMap.get(url):
				defaultReadTimeout;
	}
}
