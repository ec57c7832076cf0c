/*
 * Supplies ManualCardEntryPresenter instances through the javax.inject Provider interface, keeping
 * one Provider for each of the presenter's six constructor dependencies. Nothing is resolved at
 * construction. Each get() call asks every provider for a value and builds a fresh presenter, so
 * whether dependencies are shared depends entirely on the providers passed in. The static create
 * method does the same as calling the constructor.
 */
package com.opentable.activities.payments;

import com.google.gson.Gson;
import com.opentable.helpers.UserDetailManager;
import com.opentable.premium.PremiumAccessAnalytics;
import com.opentable.premium.PremiumAccessMVPInteractor;
import com.opentable.utils.SchedulerProvider;
import com.stripe.android.Stripe;

import javax.inject.Provider;

public final class ManualCardEntryPresenter_Factory implements Provider<ManualCardEntryPresenter> {
  private final Provider<PremiumAccessMVPInteractor> interactorProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<PremiumAccessAnalytics> analyticsProvider;

  private final Provider<UserDetailManager> userDetailManagerProvider;

  private final Provider<Stripe> stripeProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Stores the providers only; none of them is called until get().
   */
  public ManualCardEntryPresenter_Factory(Provider<PremiumAccessMVPInteractor> interactorProvider, Provider<SchedulerProvider> schedulerProvider, Provider<PremiumAccessAnalytics> analyticsProvider, Provider<UserDetailManager> userDetailManagerProvider, Provider<Stripe> stripeProvider, Provider<Gson> gsonProvider) {
    this.interactorProvider = interactorProvider;
    this.schedulerProvider = schedulerProvider;
    this.analyticsProvider = analyticsProvider;
    this.userDetailManagerProvider = userDetailManagerProvider;
    this.stripeProvider = stripeProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ManualCardEntryPresenter get() {
    // Each call resolves all six providers anew, and their order must match the presenter's
    // constructor: interactor, schedulers, analytics, user details, Stripe client, then Gson.
    return new ManualCardEntryPresenter(interactorProvider.get(), schedulerProvider.get(), analyticsProvider.get(), userDetailManagerProvider.get(), stripeProvider.get(), gsonProvider.get());
  }

  public static ManualCardEntryPresenter_Factory create(Provider<PremiumAccessMVPInteractor> interactorProvider, Provider<SchedulerProvider> schedulerProvider, Provider<PremiumAccessAnalytics> analyticsProvider, Provider<UserDetailManager> userDetailManagerProvider, Provider<Stripe> stripeProvider, Provider<Gson> gsonProvider) {
    return new ManualCardEntryPresenter_Factory(interactorProvider, schedulerProvider, analyticsProvider, userDetailManagerProvider, stripeProvider, gsonProvider);
  }
}
