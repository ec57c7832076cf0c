package com.opentable.googleplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.opentable.activities.OtSocialActivity;
import com.opentable.data.adapter.V3SocialLogin;
import com.opentable.social.SocialUtility;
import com.opentable.utils.Log;
import com.opentable.utils.ProgressUtil;

/**
 * This button class handles the process of logging in via google plus.
 * It is intended to work with OtSocialActivity, and binds the results
 * of a successful gplus auth to a V3 call to login with the correct type.
 */
public class GPlusLoginButton extends Button implements 
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		OnAuthUtilTaskCompleted, SharedPreferences.OnSharedPreferenceChangeListener {
	private GoogleApiClient mGoogleClient;
	private String mAccountName;
	private String mAccessToken;
	private GoogleAccessTokenAsyncTask mAccessTokenAsyncTask;
	/**
	 * When false, resolution dialogs, failure alerts and showing the button are skipped.
	 */
	private boolean interactive = true;
	private OtSocialActivity mActivity;
	private ProgressDialog mProgressDialog;
	private V3SocialLogin socialLoginAdapter;
	private int mRequestCode;
	// Used to store the pending request code - a request from the user to 
	// interact with a connected gplus account. Use INVALID_REQUEST_CODE to know
	// when a request is no longer pending.
	public static final int INVALID_REQUEST_CODE = -1;
	// request code to use when launching the resolution activity.
	public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	public static final String STATE_IS_CROSS_CLIENT_AUTH_STARTED = "is_cross_client_auth_started";
	public static final String STATE_REQUEST_CODE = "request_code";
	private boolean mIsCrossClientAuthStarted;
	private boolean mIsConnecting;

	public GPlusLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GPlusLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GPlusLoginButton(Context context) {
		super(context);
	}

	public void init(OtSocialActivity activity, ProgressDialog pd) {
		if (GPlusUtils.isGooglePlusEnabled()) {
			mActivity = activity;
			mProgressDialog = pd;
			Bundle extras = mActivity.getIntent().getExtras();
			// Restores the started flag passed through the launching intent extras.
			setIsCrossClientAuthStarted(extras != null &&
					extras.getBoolean(STATE_IS_CROSS_CLIENT_AUTH_STARTED, false));
			// Only no result or a transient error starts a new run; other failures are left for
			// the user to resolve.
			switch (CrossClientAuthHelper.getCrossClientAuthResult(mActivity)) {
				case CrossClientAuthHelper.RESULT_NONE:
				case CrossClientAuthHelper.RESULT_TRANSIENT_ERROR:
					CrossClientAuthHelper.startCrossClientAuth(mActivity);
					setIsCrossClientAuthStarted(true);
					break;
				case CrossClientAuthHelper.RESULT_SUCCESS:
					// Only reached on success, where getCrossClientAuthAccountName does not throw.
					mAccountName = CrossClientAuthHelper.getCrossClientAuthAccountName(mActivity);
					break;
			}
			// The request code is restored from extras; without extras nothing is pending.
			if (extras == null) {
				mRequestCode = INVALID_REQUEST_CODE;
			} else {
				mRequestCode = extras.getInt(STATE_REQUEST_CODE, INVALID_REQUEST_CODE);
			}
			buildPlusClient();
			setButtonClickListener();
		} else {
			// Google Plus is disabled.
			setVisibility(View.GONE);
		}
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public boolean isCrossClientAuthStarted() {
		return mIsCrossClientAuthStarted;
	}

	public void setIsCrossClientAuthStarted(boolean isCrossClientAuthStarted) {
		mIsCrossClientAuthStarted = isCrossClientAuthStarted;
	}

	private void setButtonClickListener() {
		this.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ProgressUtil.ensureProgressDialog(mProgressDialog);
				gPlusClientConnect();
			}
		});
	}

	/**
	 * Builds the google api client and stores it in mGoogleClient if it doesn't exist yet,
	 * and shows the button when interactive.
	 */
    private void buildPlusClient() {
		if (mGoogleClient == null) {
			// The client is built once and picks up the cross-client account saved at that moment.
			mGoogleClient = GPlusUtils.getGoogleApiClientForLogin(mActivity, this, this);
			if (isInteractive()) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	public void gPlusClientConnect() {
		if (mGoogleClient != null) {
			// An already connected client skips straight to reading the email and token.
			if (!mGoogleClient.isConnected()) {
				mGoogleClient.connect();
			} else {
				setUserEmail();
				getAccessToken();
			}
		} else {
			ProgressUtil.dismissProgressDialog(mProgressDialog);
		}
	}

	public void gPlusClientDisconnect() {
		ProgressUtil.dismissProgressDialog(mProgressDialog);
		try{
			if (mGoogleClient != null && mGoogleClient.isConnected()) {
				mGoogleClient.disconnect();
			}
		} catch(Exception ex) {
			Log.d(ex);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			ProgressUtil.ensureProgressDialog(mProgressDialog);
			// A completed connection means no request is pending any more.
			mRequestCode = INVALID_REQUEST_CODE;
			setIsConnecting(false);
			setUserEmail();
			getAccessToken();
		} catch(IllegalStateException e) {
			gPlusClientConnect();
		} catch(Exception ex) {
			Log.d(ex);
			failLogin();
		}
	}

	/*
	 * This first failure may actually be a cancel from the user in the sign in dialog.
	 * If the failure has a resolution, it is started.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		ProgressUtil.dismissProgressDialog(mProgressDialog);
		Log.d(String.format("Failed gPlus connection with status %s",result.getErrorCode()));
		// Failures without a resolution leave the user with no dialog or message.
		if (result.hasResolution()) {
			handleGPlusSignIn(result);
		}
	}

	@Override
	public void onConnectionSuspended(int cause){
		setIsConnecting(false);
		Log.d("GPlusLoginButton disconnected");
	}

	/*
	 * Uses the person object to start V3 call.
	 * @param person The logged in users person object (access via several gPlus static classes)
	 */
	private void onPersonLoaded(Person person) {
		ProgressUtil.ensureProgressDialog(mProgressDialog);
		// A null person stops the login and reports failure.
		if(person != null){
			GPlusUser user = new GPlusUser(person);
			user.setEmail(mAccountName);
			user.setSocialToken(mAccessToken);
			socialLoginAdapter = new V3SocialLogin(mActivity, mActivity, user);
			mActivity.setSocialLoginAdapter(socialLoginAdapter);
			socialLoginAdapter.socialLogin();
		} else {
			failLogin();
		}
	} 

	/*
	 * Starts the resolution activity for the failed connection when interactive.
	 */
	private void handleGPlusSignIn(ConnectionResult status){
		if (isInteractive()) {
			try {
				status.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				gPlusClientConnect();
			}
		}
	}

	private void getAccessToken(){
		// The account name can still be null if no current person was seen.
		mAccessTokenAsyncTask = new GoogleAccessTokenAsyncTask(mActivity, mAccountName, this);
		mAccessTokenAsyncTask.execute();
	}

	private void setUserEmail() {
		Person person = Plus.PeopleApi.getCurrentPerson(mGoogleClient);
		if(person!=null){
			mAccountName = Plus.AccountApi.getAccountName(mGoogleClient);
		}
	}

	/*
	 * This is just a callback from getting the access token.
	 * Everything is built and ready at this point to do the call.
	 */
	@Override
	public void onAuthUtilTaskCompleted() {
		ProgressUtil.ensureProgressDialog(mProgressDialog);
		try {
			// The task field is set before execute; the token is null if getToken failed, which
			// reports failure.
			if (mAccessTokenAsyncTask != null && mAccessTokenAsyncTask.getAccessToken() != null) {
				mAccessToken = mAccessTokenAsyncTask.getAccessToken();
				onPersonLoaded(Plus.PeopleApi.getCurrentPerson(mGoogleClient));
			} else {
				Log.d(String.format("Failed to get gPlus access token for user %s", mAccountName));
				failLogin();
			}
		} catch (IllegalStateException e) {
			gPlusClientConnect();
		} catch (Exception ex) {
			Log.d(ex);
			failLogin();
		}
	}

	/**
	 *  This shows some message that communicates to the user that login failed
	 *  without getting into the details of google plus vs facebook
	 */
	private void failLogin() {
		if (isInteractive()) {
			SocialUtility.showSocialLoginFailureAlert(mActivity, new GPlusLoginAlertMessage());
			ProgressUtil.dismissProgressDialog(mProgressDialog);
		}
	}

	/**
	 * Reconnects with the authorized account once cross-client auth has succeeded.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Runs only after registerPreferencesListener hooks this button to the cross-client prefs.
		if (CrossClientAuthHelper.isCrossClientAuthSuccess(sharedPreferences, key)) {
			setIsCrossClientAuthStarted(false);
			handleCrossClientAuth();
		}
	}

	public void handleCrossClientAuth() {
		// Drops any client tied to the old account before connecting again.
		if (mGoogleClient.isConnected() || isConnecting()) {
			mGoogleClient.disconnect();
			setIsConnecting(false);
		}
		// The client is cleared so that it is rebuilt with the authorized account.
		mGoogleClient = null;
		buildPlusClient();
		setIsConnecting(true);
		mGoogleClient.connect();
	}

	/**
	 * Used to determine whether or not the callbacks have to launch the UI dialogs
	 * or are calling the authorize from background data.
	 */
	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public boolean isConnecting() {
		return mIsConnecting;
	}

	private void setIsConnecting(boolean isConnecting) {
		mIsConnecting = isConnecting;
	}

	public V3SocialLogin getSocialLoginAdapter() {
		return socialLoginAdapter;
	}
}
