/*
 * Builds RewardsHeaderPresenter objects from four providers: a user detail manager, a country
 * helper, a resource helper and a number formatter. The factory holds the providers, and each
 * get() resolves all four at that moment and passes them to the presenter's constructor, so every
 * call yields a new presenter.
 */
package com.opentable.activities.loyalty.rewards;

import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.UserDetailManager;

import java.text.NumberFormat;

import javax.inject.Provider;

public final class RewardsHeaderPresenter_Factory implements Provider<RewardsHeaderPresenter> {
  private final Provider<UserDetailManager> userDetailManagerProvider;

  private final Provider<CountryHelper> countryHelperProvider;

  private final Provider<ResourceHelperWrapper> resourceHelperProvider;

  private final Provider<NumberFormat> numberFormatterProvider;

  public RewardsHeaderPresenter_Factory(
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<CountryHelper> countryHelperProvider,
      Provider<ResourceHelperWrapper> resourceHelperProvider,
      Provider<NumberFormat> numberFormatterProvider) {
    this.userDetailManagerProvider = userDetailManagerProvider;
    this.countryHelperProvider = countryHelperProvider;
    this.resourceHelperProvider = resourceHelperProvider;
    this.numberFormatterProvider = numberFormatterProvider;
  }

  @Override
  public RewardsHeaderPresenter get() {
    // Each provider is asked once per call, so whatever it returns at that moment, shared or
    // fresh, is what this presenter receives.
    return new RewardsHeaderPresenter(userDetailManagerProvider.get(), countryHelperProvider.get(), resourceHelperProvider.get(), numberFormatterProvider.get());
  }

  /**
   * Static shortcut for the constructor that makes a new factory object on every call, holding the
   * four given providers.
   */
  public static RewardsHeaderPresenter_Factory create(
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<CountryHelper> countryHelperProvider,
      Provider<ResourceHelperWrapper> resourceHelperProvider,
      Provider<NumberFormat> numberFormatterProvider) {
    return new RewardsHeaderPresenter_Factory(userDetailManagerProvider, countryHelperProvider, resourceHelperProvider, numberFormatterProvider);
  }
}
