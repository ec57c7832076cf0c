/*
 * Dagger provider that builds a MixPanelService with its no-argument constructor, then injects a
 * OneTrustConsentManager through the members injector. The manager is fetched from the held
 * provider on each get() call.
 */
package com.opentable.analytics.services;

import com.opentable.consent.onetrust.OneTrustConsentManager;

import dagger.internal.Provider;

public final class MixPanelService_Factory implements Provider<MixPanelService> {
  private final Provider<OneTrustConsentManager> consentManagerProvider;

  private MixPanelService_Factory(Provider<OneTrustConsentManager> consentManagerProvider) {
    this.consentManagerProvider = consentManagerProvider;
  }

  @Override
  public MixPanelService get() {
    MixPanelService instance = newInstance();
    // Injection runs after construction, so the consent manager is not yet set while the
    // MixPanelService constructor runs.
    MixPanelService_MembersInjector.injectConsentManager(instance, consentManagerProvider.get());
    return instance;
  }

  public static MixPanelService newInstance() {
    return new MixPanelService();
  }
}
