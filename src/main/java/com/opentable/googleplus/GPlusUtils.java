package com.opentable.googleplus;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.opentable.Constants;
import com.opentable.helpers.DomainHelper;

/**
 * Utilities related to integration with Google Plus
 */
public class GPlusUtils {

	/**
	 * GoogleAuthUtil takes the scopes as "oauth2:" followed by space-separated scopes.
	 */
	public static final String SCOPE_STRING = "oauth2:" +
			TextUtils.join(" ", Constants.GOOGLE_PLUS_SCOPES);

	/**
	 * Returns whether Google Plus is enabled or not.
	 */
	public static boolean isGooglePlusEnabled() {
		return DomainHelper.isGooglePlusEnabled();
	}

	/**
	 * Instantiates a GoogleApiClient for Google Plus login and authorization work.
	 * 
	 * @param context A context that this GoogleApiClient should be built in.
	 * @param connectionCallbacks The callbacks for the GoogleApiClient.
	 * @param connectionFailedListener The OnConnectionFailedListener for Plus-specific errors.
	 * 
	 * @return A GoogleApiClient for this context and interface implementations.
	 */
	public static GoogleApiClient getGoogleApiClientForLogin(
			Context context,
			GoogleApiClient.ConnectionCallbacks connectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener);
		// Binds the client to the account cross-client auth authorized, so login does not ask for
		// an account.
		try {
			String accountName = CrossClientAuthHelper.getCrossClientAuthAccountName(context);
			if (accountName != null) {
				builder.setAccountName(accountName);
			}
		} catch (IllegalStateException ise) {
			// This will throw if you haven't authorized any account, so it isn't
			// necessary to set the account manually then.
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.build();
	}
}
