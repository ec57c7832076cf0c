/*
 * Declares the login analytics events: page views by account mode, new users, the register page,
 * failed registrations, sign-ins with an optional social user, and dormant account launches.
 */
package com.opentable.analytics.adapters;

import com.opentable.activities.user.UserAccountFragment;
import com.opentable.social.SocialUser;

public abstract interface ILoginOpenTableAnalyticsAdapter
{
  public abstract void pageView(UserAccountFragment.USER_ACCOUNT_MODE userAccountMode);
  
  public abstract void recordNewUser(Boolean smsOptIn);
  
  public abstract void recordRegisterPage();
  
  public abstract void recordRegistrationFailed();
  
  public abstract void signInSuccessful(UserAccountFragment.USER_ACCOUNT_MODE userAccountMode, SocialUser socialUser);
  
  public abstract void trackDormantAccountLaunch();
}
