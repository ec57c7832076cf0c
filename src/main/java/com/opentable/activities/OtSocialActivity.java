/*
 * Keeps the Facebook SDK session in step with the app's stored user and, when a Facebook session
 * is open but the app has no matching login, signs in to the app with the Facebook profile.
 * Lifecycle and activity-result calls are forwarded to a UiLifecycleHelper created in onCreate.
 * Each fragment resume checks the active session. A login fetches the Graph "me" profile, wraps it
 * in a FacebookUser and hands it to V3SocialLogin, whose outcome comes back to onSuccess or
 * onException here. A profile error always closes the session, while HTTP and server errors close
 * it unless the stored user is a Facebook user.
 */
package com.opentable.activities;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.opentable.R;
import com.opentable.SocialType;
import com.opentable.accountmanager.LoginManager;
import com.opentable.data.adapter.V3SocialLogin;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.social.FacebookUser;
import com.opentable.social.SocialUser;
import com.opentable.utils.Log;
import com.opentable.utils.Strings;
import com.opentable.utils.http.HTTPGet;

public class OtSocialActivity extends FragmentActivity implements HTTPGet.OnSuccessListener<User>, HTTPGet.OnExceptionListener {
	private UiLifecycleHelper fbUiHelper;
	private User otUser;
	private V3SocialLogin socialLoginAdapter;

	/**
	 * UiLifecycleHelper needs a status callback, but session changes are acted on by polling the
	 * active session in onResumeFragments, so this one does nothing.
	 */
	private Session.StatusCallback fbCallback = new Session.StatusCallback() {
		@Override
		public void call(Session ignoredPossiblyNullSession, SessionState state, Exception exception) {
			// DO NOT REMOVE EMPTY IMPLEMENTATION
		}
	};

	private static final String SILENT_SOCIAL_LOGIN = "silentSocialLogin";
	private static final String SOCIAL_LOGIN_IN_PROGRESS = "socialLoginInProgress";
	/**
	 * When true, handleFbError closes the session without showing a toast; saved and restored
	 * across recreation.
	 */
	private boolean silentSocialLogin = false;

	/**
	 * Set just before the Graph request and cleared on any profile error, HTTP exception or server
	 * reply, so a resume while a login runs does not start a second one.
	 */
	protected boolean socialLoginInProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			silentSocialLogin = savedInstanceState.getBoolean(SILENT_SOCIAL_LOGIN);
			socialLoginInProgress = savedInstanceState.getBoolean(SOCIAL_LOGIN_IN_PROGRESS);
		}

		fbUiHelper = new UiLifecycleHelper(this, fbCallback);
		// An exception from the helper's onCreate is printed and swallowed so creation still
		// completes; fbUiHelper is already assigned, so the later lifecycle forwards still have a
		// target.
		try {
			fbUiHelper.onCreate(savedInstanceState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Must be read before synchronizeFbSession, which decides from this field whether to close
		// the session.
		otUser = UserProvider.get();
		synchronizeFbSession();
	}

	@Override
	protected void onResume() {
		super.onResume();

		fbUiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fbUiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fbUiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbUiHelper.onSaveInstanceState(outState);
		outState.putBoolean(SILENT_SOCIAL_LOGIN, silentSocialLogin);
		outState.putBoolean(SOCIAL_LOGIN_IN_PROGRESS, socialLoginInProgress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fbUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		Session session = Session.getActiveSession();

		if ((session != null) && session.isOpened()) {
			boolean doLogin = false;
			// This local shadows the field and is read fresh on every resume; the field itself is
			// not updated here.
			final User otUser = UserProvider.get();

			if (!isSociallyLoggedIn(otUser) && !socialLoginInProgress) {
				doLogin = true;
			} else {
				if ((otUser != null) && !Strings.isEmpty(otUser.getEmail())) {
					// Force Account creation
					Account account = LoginManager.getAccount(this, otUser.getEmail());
					if (account == null) {
						UserProvider.purge();
						doLogin = true;
					}
				}
			}

			if (doLogin) {
				socialLoginInProgress = true;
				getFbPerson(session);
			}
		}
	}

	private void getFbPerson(Session session) {
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			// Captured when the request is built, so the FacebookUser carries the token of the
			// session that made the request.
			final String accessToken = session.getAccessToken();

			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (isGraphUserValid(user)) {
					final SocialUser socialUser = new FacebookUser(user, accessToken);
					setSocialLoginAdapter(new V3SocialLogin(OtSocialActivity.this, OtSocialActivity.this, socialUser));
					getSocialLoginAdapter().socialLogin();
				} else {
					// An invalid profile can arrive without a response error; the message is then
					// null and handleFbError falls back to the default string.
					String errorMessage = ((response.getError() != null) ? response.getError().getErrorMessage() : null);
					handleFbError(errorMessage);
				}
			}
		});

		request.executeAsync();
	}

	/**
	 * True only for a non-null user whose map has a non-empty email and whose id, first name and
	 * last name are all non-empty; any one missing gives false.
	 */
	private boolean isGraphUserValid(GraphUser user) {
		boolean valid = false;
		if ((user != null) && (user.asMap() != null)) {
			Object emailObj = user.asMap().get("email");
			if ((emailObj != null) && !TextUtils.isEmpty(emailObj.toString()) && !TextUtils.isEmpty(user.getId()) && !TextUtils.isEmpty(user.getLastName()) && !TextUtils.isEmpty(user.getFirstName())) {
				valid = true;
			}
		}

		return valid;
	}

	/**
	 * Closes the session first. A null or empty error shows the facebook_login_failed_message
	 * text, and clearing the flag lets a later resume try again.
	 */
	protected void handleFbError(String error) {
		fbLogout();
		String message = (TextUtils.isEmpty(error) ? this.getString(R.string.facebook_login_failed_message) : error);

		if (!isSilentSocialLogin()) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		socialLoginInProgress = false;
	}

	/**
	 * Static so other code can close the session without an instance; any exception is printed and
	 * swallowed.
	 */
	public static void fbLogout() {
		try {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with no stored user, or a stored user whose social type is not FACEBOOK, the active
	 * session is closed; a Facebook user keeps it.
	 */
	private void synchronizeFbSession() {
		if (otUser == null) {
			fbLogout();
		} else if (otUser != null) {
			if (otUser.getSocialType() != SocialType.FACEBOOK) {
				fbLogout();
			}
		}
	}

	@Override
	public void onException(Exception e) {
		// Called by the HTTP layer when the social login request fails.
		socialLoginInProgress = false;
		Log.d(e);
		Crashlytics.log(Strings.stringifyException(e));
		// Close/Reset FB session if something went wrong
		synchronizeFbSession();
	}

	@Override
	public void onSuccess(User user) {
		socialLoginInProgress = false;
		// An error id of 0 counts as success; any other value re-reads the stored user, so the
		// resync sees the current login state.
		if (user.getErrorId() == 0) {
			getSocialLoginAdapter().handleSocialUserResults(user);
		} else {
			// Close/Reset FB session if server didn't like our customer
			// credentials
			otUser = UserProvider.get();
			synchronizeFbSession();
		}
	}

	public V3SocialLogin getSocialLoginAdapter() {
		return socialLoginAdapter;
	}

	public void setSocialLoginAdapter(V3SocialLogin socialLoginAdapter) {
		this.socialLoginAdapter = socialLoginAdapter;
	}

	public boolean isSociallyLoggedIn(User otUser) {
		// A null user counts as not socially logged in.
		return (otUser == null) ? false : otUser.isSocialUser();
	}

	public boolean isSilentSocialLogin() {
		return silentSocialLogin;
	}

	public void setSilentSocialLogin(boolean silentSocialLogin) {
		this.silentSocialLogin = silentSocialLogin;
	}
}
