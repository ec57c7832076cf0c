/*
 * Builds PremiumAccessActivityPresenter instances from three injected Providers. It keeps the
 * providers rather than their values, so dependencies are looked up only when get() runs. The
 * constructor and create() only store the providers.
 */
package com.opentable.premium;

import com.opentable.helpers.UserDetailManager;
import com.opentable.utils.SchedulerProvider;

import javax.inject.Provider;

public final class PremiumAccessActivityPresenter_Factory implements Provider<PremiumAccessActivityPresenter> {
  private final Provider<UserDetailManager> userDetailManagerProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<PremiumAccessMVPInteractor> premiumAccessInteractorProvider;

  public PremiumAccessActivityPresenter_Factory(
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PremiumAccessMVPInteractor> premiumAccessInteractorProvider) {
    this.userDetailManagerProvider = userDetailManagerProvider;
    this.schedulerProvider = schedulerProvider;
    this.premiumAccessInteractorProvider = premiumAccessInteractorProvider;
  }

  @Override
  public PremiumAccessActivityPresenter get() {
    // Each call resolves all three providers at that moment and constructs a new presenter, so
    // nothing is cached here and repeated calls yield distinct instances.
    return new PremiumAccessActivityPresenter(
        userDetailManagerProvider.get(),
        schedulerProvider.get(),
        premiumAccessInteractorProvider.get());
  }

  /**
   * Static equivalent of the constructor. It wraps the providers without invoking them, so nothing
   * is resolved until get().
   */
  public static PremiumAccessActivityPresenter_Factory create(
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PremiumAccessMVPInteractor> premiumAccessInteractorProvider) {
    return new PremiumAccessActivityPresenter_Factory(
        userDetailManagerProvider, schedulerProvider, premiumAccessInteractorProvider);
  }
}
