/*
 * Fetches an OAuth token for one account off the main thread, then calls the listener on the main
 * thread, which reads the token through getAccessToken.
 */
package com.opentable.googleplus;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.opentable.utils.Log;

/**
 * Gets the oauth access token for the given account off the main thread
 * and notifies the listener when done.
 */
public class GoogleAccessTokenAsyncTask extends AsyncTask<Void, Void, Void>{
	private String mAccessToken;
	private Context mAppContext;
	private String mAccountName;
	private OnAuthUtilTaskCompleted mListener;
	
	public GoogleAccessTokenAsyncTask(Context appContext, String accountName, OnAuthUtilTaskCompleted listener){
		mAppContext = appContext;
		mAccountName = accountName;
		mListener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
		mAccessToken = GoogleAuthUtil.getToken(
					mAppContext,
					mAccountName,
					GPlusUtils.SCOPE_STRING);
		} catch(Exception ex) {
			// Any failure is only logged, leaving the token null; a null token is how the listener
			// learns the fetch failed.
			Log.d(ex);
		}
		return null;
	}
	
	public String getAccessToken() {
		return mAccessToken;
	}
	
	@Override
    protected void onPostExecute(Void result) {
        mListener.onAuthUtilTaskCompleted();
    }
}
