package com.opentable.googleplus;

/**
 * An interface for asynchronous gplus auth callback.
 * When onAuthUtilTaskCompleted is called get the access token from GoogleAccessTokenAsyncTask to use in LoginRequest.
 */
public interface OnAuthUtilTaskCompleted {
	
	/**
	 * Called when GoogleAccessTokenAsyncTask has finished.
	 */
	void onAuthUtilTaskCompleted();
}
