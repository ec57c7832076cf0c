package com.opentable.premium;

/**
 * Actions the presenter can request from the premium-access activity.
 */
public interface PremiumAccessContract$Activity {

  void showLoginForCardVerification();

  void showCardVerificationSnackbar();

  void hideCardVerificationSnackbar();

  void refresh();

  void startCardVerification();

}
