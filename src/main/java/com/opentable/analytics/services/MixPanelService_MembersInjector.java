package com.opentable.analytics.services;

import com.opentable.consent.onetrust.OneTrustConsentManager;

/**
 * Sets the consent manager of a MixPanelService after it is built.
 */
public final class MixPanelService_MembersInjector {
  public static void injectConsentManager(MixPanelService instance,
      OneTrustConsentManager consentManager) {
    instance.consentManager = consentManager;
  }
}
