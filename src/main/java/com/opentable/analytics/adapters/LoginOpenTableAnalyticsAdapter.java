/*
 * Records login and registration analytics by sending each event to the inherited Mixpanel
 * adapter, the inherited internal goal tracker and the static Adjust tracker. pageView,
 * recordNewUser, signInSuccessful, trackDormantAccountLaunch and recordSignedInGoal catch any
 * exception and print or log it, so a failure there does not reach the caller. The remaining
 * methods let exceptions propagate unless one of those calls them.
 */
package com.opentable.analytics.adapters;

import com.adjust.sdk.Adjust;
import com.opentable.activities.user.UserAccountFragment;
import com.opentable.adjustanalytics.OTAdjustEvent;
import com.opentable.social.SocialUser;

import timber.log.Timber;

public class LoginOpenTableAnalyticsAdapter
  extends BaseOpenTableAnalyticsAdapter
  implements ILoginOpenTableAnalyticsAdapter
{
  public void pageView(UserAccountFragment.USER_ACCOUNT_MODE userAccountMode)
  {
    try
    {
      mixPanelAdapter.signIn(userAccountMode.name());
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void recordNewUser(Boolean isEligible)
  {
    try
    {
      mixPanelAdapter.signUp(isEligible);
      // Registration also records the signed-in goals with no social user, so
      // opentable_login_succeeded fires as well; if signUp throws, this step and every later one
      // are skipped.
      recordSignedInGoal(null);
      trackRegistrationForAdjust();
      // A null flag counts as a non-OpenTable registration: recordNewUser(null) tracks
      // registration_succeeded and registration_succeeded_full but skips
      // opentable_registration_succeeded.
      boolean isOpenTable = isEligible != null;
      trackRegistrationGoals(isOpenTable);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void trackRegistrationGoals(boolean isOpenTable)
  {
    internalAnalyticsAdapter.trackGoal("registration_succeeded");
    if (isOpenTable) {
      internalAnalyticsAdapter.trackGoal("opentable_registration_succeeded");
    }
    internalAnalyticsAdapter.trackGoal("registration_succeeded_full");
  }
  
  public void recordRegisterPage() {}
  
  public void flushAdapter()
  {
    mixPanelAdapter.getService().flush();
  }
  
  public void recordRegistrationFailed()
  {
    internalAnalyticsAdapter.trackGoal("registration_failed");
  }
  
  public void signInSuccessful(UserAccountFragment.USER_ACCOUNT_MODE userAccountMode, SocialUser socialUser)
  {
    // Example: a FACEBOOK user gives Facebook, and GOOGLE or GOOGLEPLUS gives Google. Any other
    // account type keeps the empty string, and a null user or null type gives OpenTable.
    String type = "";
    if ((socialUser != null) && (socialUser.getSocialAccountType() != null)) {
      switch (socialUser.getSocialAccountType())
      {
      case FACEBOOK: 
        type = type + "Facebook";
        break;
      case GOOGLE: 
      case GOOGLEPLUS: 
        type = type + "Google";
      }
    } else {
      type = "OpenTable";
    }
    try
    {
      mixPanelAdapter.signInSuccessful(userAccountMode
        .name(), type);
      recordSignedInGoal(socialUser);
      trackSignInForAdjust();
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }
  
  public void trackDormantAccountLaunch()
  {
    try
    {
      internalAnalyticsAdapter.trackGoal("reset_password");
      return;
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }
  
  public final void trackSignInForAdjust()
  {
    Adjust.trackEvent(new OTAdjustEvent.SignInEvent());
  }
  
  public final void trackRegistrationForAdjust()
  {
    Adjust.trackEvent(new OTAdjustEvent.FullRegistrationEvent());
  }
  
  public final void recordSignedInGoal(SocialUser socialUser)
  {
    try
    {
      internalAnalyticsAdapter.trackGoal("existing_user_login");
      internalAnalyticsAdapter.trackGoal("login_succeeded");
      // A null social user marks a plain OpenTable login.
      if (socialUser == null) {
        internalAnalyticsAdapter.trackGoal("opentable_login_succeeded");
      }
      internalAnalyticsAdapter.trackGoal("user_logged_in");
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }
}
