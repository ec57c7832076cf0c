/*
 * Declares the presenter side of the user account screen contract. It lists the calls a view
 * forwards when the user signs in, registers, uses social or smart lock credentials, or answers
 * dialogs. It also has a few getters the view reads back. It extends the generic mvp Presenter
 * typed to the matching View interface, so an implementation is bound to that view.
 */
package com.opentable.activities.user;

public interface UserAccountFragmentContract$Presenter extends com.opentable.mvp.Presenter<com.opentable.activities.user.UserAccountFragmentContract$View> {

  void setLoginMessage(java.lang.String loginMessage);

  void tosAccepted();

  /**
   * Takes every registration form value in one call; eligibilityOptIn is a boxed Boolean and so
   * may be null, while joinTravelPlus is a plain boolean.
   */
  void handleJoinClick(java.lang.String firstName, java.lang.String lastName, java.lang.String email, java.lang.String password, java.util.List<com.opentable.dataservices.mobilerest.model.PhoneNumber> phones, java.lang.String birthdate, java.lang.Boolean eligibilityOptIn, java.lang.String nationalIdentityNumber, java.lang.String password2, boolean joinTravelPlus);

  void handlePhotoSignInClick();

  void clearSmartLockManager();

  void handleJitRegistrationClick(java.lang.String email, java.lang.Boolean marketingOptInForUk, boolean ukMarketing);

  void socialNameUpdated(java.lang.String firstName, java.lang.String lastName, java.lang.String socialGUID, java.lang.String accountType);

  com.opentable.models.Reservation getReservation();

  void handlePhotoSignUpClick();

  void handleNegativeClick();

  void handleSignInClick(java.lang.String email, java.lang.String password);

  void socialNameDialogCanceled();

  com.opentable.activities.user.UserAccountFragment.USER_ACCOUNT_MODE getUserAccountMode();

  void handleGoogleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result);

  void launchResetPasswordClicked();

  void handleResoSignUpClick();

  void handleResoOTSignInClick();

  void facebookLogin(org.json.JSONObject profile, com.facebook.GraphResponse response);

  boolean getIsGroceryReservation();

  void setSmartLockManager(com.opentable.activities.user.SmartLockManager manager);

  void checkForPasswordless(java.lang.String email);

  int getPasswordFieldVisibility();

  /**
   * Receives the request code, the result code and a Google Play services Credential from a smart
   * lock round trip.
   */
  void handleSmartLockResult(int requestCode, int resultCode, com.google.android.gms.auth.api.credentials.Credential credential);

  void passwordInputDialogSubmit(java.lang.String password);

  void passwordInputDialogCanceled();
}
