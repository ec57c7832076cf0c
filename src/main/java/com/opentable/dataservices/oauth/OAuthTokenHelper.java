/*
 * Keeps one anonymous OAuth token in the shared preferences that DataService provides, so it
 * survives between calls and between helper instances. setAuth stores a fresh Auth and stamps the
 * save time, getAuth rebuilds an Auth from the stored values, and hasValidToken checks it against
 * that stamp. invalidateToken blanks every stored value, and isOAuthError calls it on the first
 * 401 that an instance sees so the caller can fetch a new token.
 */
package com.opentable.dataservices.oauth;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.opentable.dataservices.DataService;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.util.Constants;

import java.util.Date;

public class OAuthTokenHelper {
	/**
	 * Counts the 401 responses this instance has handled; nothing resets it, so each instance
	 * reacts to at most one.
	 */
	private int authFailures = 0;

	public static boolean hasValidToken(Auth tokenObject) {
		SharedPreferences sharedPreferences = DataService.getInstance().getSharedPreferences();

		Date now = new Date();

		// The request time is read from preferences rather than from tokenObject, so any Auth
		// passed in is timed against the last token that setAuth saved; a missing stamp reads as
		// 0.
		long lastAccessTokenRequestTimestamp = sharedPreferences.getLong(Constants.PREF_OAUTH_ANON_TOKEN_REQUEST_TIMESTAMP, 0L);

		boolean hasValidToken = false;

		// The stored expiresIn is added as-is to the millisecond stamp: a stamp of 1,000,000 with
		// expiresIn 3600 stays valid only while now is below 1,003,600.
		if (!TextUtils.isEmpty(tokenObject.getAccessToken()) && !TextUtils.isEmpty(tokenObject.getTokenType()) &&
				now.getTime() < (lastAccessTokenRequestTimestamp + tokenObject.getExpiresIn())
				) {
			hasValidToken = true;
		}

		return hasValidToken;
	}

	public static boolean hasValidToken() {
		Auth tokenObject = getAuth();
		return hasValidToken(tokenObject);
	}

	/**
	 * After this, getAuth returns empty strings and zeros, so hasValidToken is false until setAuth
	 * runs again.
	 */
	public static void invalidateToken() {
		SharedPreferences sharedPreferences = DataService.getInstance().getSharedPreferences();

		Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putString(Constants.PREF_OAUTH_ANON_TOKEN, "");
		prefsEditor.putString(Constants.PREF_OAUTH_ANON_TOKEN_TYPE, "");
		prefsEditor.putLong(Constants.PREF_OAUTH_ANON_TOKEN_EXPIRES_IN, 0L);
		prefsEditor.putString(Constants.PREF_OAUTH_ANON_TOKEN_SCOPE, "");
		prefsEditor.putLong(Constants.PREF_OAUTH_ANON_TOKEN_REQUEST_TIMESTAMP, 0L);
		// commit writes synchronously, so a hasValidToken call made right after this already sees
		// the blanked values.
		prefsEditor.commit();
	}

	public static void setAuth(Auth authResult) {
		SharedPreferences sharedPreferences = DataService.getInstance().getSharedPreferences();

		Editor prefsEditor = sharedPreferences.edit();
		Date now = new Date();
		long nowTime = now.getTime();

		prefsEditor.putString(Constants.PREF_OAUTH_ANON_TOKEN, authResult.getAccessToken());
		prefsEditor.putString(Constants.PREF_OAUTH_ANON_TOKEN_TYPE, authResult.getTokenType());
		prefsEditor.putLong(Constants.PREF_OAUTH_ANON_TOKEN_EXPIRES_IN, authResult.getExpiresIn());
		prefsEditor.putString(Constants.PREF_OAUTH_ANON_TOKEN_SCOPE, authResult.getScope());
		// The stamp is taken when the result is saved, not when the request was sent, and it
		// starts the expiry window that hasValidToken checks.
		prefsEditor.putLong(Constants.PREF_OAUTH_ANON_TOKEN_REQUEST_TIMESTAMP, nowTime);
		prefsEditor.commit();
	}

	public static Auth getAuth() {
		SharedPreferences sharedPreferences = DataService.getInstance().getSharedPreferences();

		// Missing keys fall back to empty strings and 0, which hasValidToken treats as no token.
		Auth authObject = new Auth(
				sharedPreferences.getString(Constants.PREF_OAUTH_ANON_TOKEN, ""),
				sharedPreferences.getString(Constants.PREF_OAUTH_ANON_TOKEN_TYPE, ""),
				sharedPreferences.getLong(Constants.PREF_OAUTH_ANON_TOKEN_EXPIRES_IN, 0),
				sharedPreferences.getString(Constants.PREF_OAUTH_ANON_TOKEN_SCOPE, "")
		);

		return authObject;
	}

	/**
	 * Returns true only for a 401 while no earlier failure has been counted, after invalidating
	 * the token; a second 401, a null error or any other status returns false.
	 */
	public boolean isOAuthError(VolleyError volleyError) {
		boolean isAuthError = true;
		if (volleyError != null && volleyError.networkResponse != null &&
				volleyError.networkResponse.statusCode == 401 && authFailures < 1) {
			invalidateToken();
			authFailures++;
		} else {
			isAuthError = false;
		}
		return isAuthError;
	}
}
