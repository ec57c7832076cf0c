/*
 * Declares what the user account screen must do when a presenter drives it. It switches between
 * login, registration, reservation and photo upload layouts. It shows or dismisses progress,
 * error, terms, password and name dialogs, fills fields, and finishes with a signed-in User. It
 * holds no reference to the presenter type; the Presenter contract names it as its view type.
 */
package com.opentable.activities.user;

public interface UserAccountFragmentContract$View {

  void setPasswordFieldText(java.lang.String passwordText);

  void dismissPasswordInputDialog();

  void initPhone();

  void dismissProgress();

  void handleSignInClickWithPassword();

  void setEmailFieldText(java.lang.String email);

  void showPasswordField();

  void setResultAndFinish(com.opentable.models.User user);

  void hideLoginContextMessage();

  void configureRegisterView();

  void logout();

  void configurePhotoUploadRegisterView();

  void configureJitRegisterView(java.lang.String email);

  void showPasswordResetDialog();

  /**
   * Returns a boolean that callers can check before they touch the screen.
   */
  boolean isFragmentReady();

  void finish();

  void doFcmRegistration(java.lang.String fcmToken);

  void setConfirmReservationAfterSignInOrSignUp();

  void synchronizeFbSession();

  void passwordInputDialogBadPassword();

  void showTOSDialog();

  void dismissJitDialog();

  void configurePhotoUploadLoginView();

  void logoutGoogle();

  void configureLoginView(boolean isPhotoSignupEnabled);

  void configurePhotoUploadNascarView();

  java.util.List<com.opentable.activities.user.UserAccountFragment.UserAccountDialogListener> getListeners();

  void configureMarketingEmailOptInViewForUk(boolean isMarketingOptedIn, boolean showCheckBoxForUk);

  void dismissTOSDialog();

  void hidePhotoUploadHeader();

  void showSocialNameResolutionDialog(java.lang.String firstName, java.lang.String lastName, java.lang.String email, java.lang.String password);

  void configureResoLoginView();

  void configureResoOTLoginView();

  void configureResoRegisterView();

  void showError(java.lang.String errorMessage);

  /**
   * Takes two strings in this order: the negative button text, then the phone number.
   */
  void showPhoneLoginCodeScreen(java.lang.String negativeButtonText, java.lang.String phoneNumber);

  void showPasswordInputDialog(java.lang.String subtitle, java.lang.String textFieldHint);

  void showLoginContextMessage(java.lang.String loginContextMessage);

  void configureMarketingEmailOptInView(boolean phoneLastFourAvailable, boolean isOptedin);

  void showProgress();
}
