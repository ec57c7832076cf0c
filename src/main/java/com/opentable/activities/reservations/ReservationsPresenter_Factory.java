package com.opentable.activities.reservations;

import com.opentable.activities.restaurant.info.availabilityalerts.AvailabilityAlertInteractor;
import com.opentable.analytics.adapters.SearchOpenTableAnalyticsAdapter;
import com.opentable.analytics.util.AnalyticsV2HelperWrapper;
import com.opentable.data.adapter.mapper.ReservationMapper;
import com.opentable.helpers.ABTestsWrapper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.interactors.ReservationMVPInteractor;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SchedulerProvider;

import javax.inject.Provider;

/**
 * Builds a ReservationsPresenter from ten injected Providers. The constructor or the static create
 * only stores them. Each get call asks every Provider for a value once and hands the results to
 * the presenter constructor in a fixed order, so every call yields a new presenter. Whether the
 * presenters share dependencies depends on what the Providers return.
 */
public final class ReservationsPresenter_Factory implements Provider {
  /**
   * Each field is a Provider, not a resolved dependency, so values are fetched at get time and
   * reflect whatever each Provider returns then.
   */
  public final Provider<UserDetailManager> userDetailManagerProvider;
  public final Provider<AnalyticsV2HelperWrapper> analyticsHelperProvider;
  public final Provider<SearchOpenTableAnalyticsAdapter> searchAnalyticsProvider;
  public final Provider<ReservationMVPInteractor> reservationInteractorProvider;
  public final Provider<AvailabilityAlertInteractor> availabilityAlertInteractorProvider;
  public final Provider<ReservationMapper> reservationMapperProvider;
  public final Provider<FeatureConfigManager> featureConfigManagerProvider;
  public final Provider<ABTestsWrapper> abTestsWrapperProvider;
  public final Provider<ResourceHelperWrapper> resourceHelperWrapperProvider;
  /**
   * The field is named schedulerProvider but holds a Provider of SchedulerProvider, so calling get
   * on it yields the SchedulerProvider instance that the presenter receives.
   */
  public final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Assignment only; no Provider is called here, so building the factory cannot fail on a missing
   * or failing dependency.
   */
  public ReservationsPresenter_Factory(
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<AnalyticsV2HelperWrapper> analyticsHelperProvider,
      Provider<SearchOpenTableAnalyticsAdapter> searchAnalyticsProvider,
      Provider<ReservationMVPInteractor> reservationInteractorProvider,
      Provider<AvailabilityAlertInteractor> availabilityAlertInteractorProvider,
      Provider<ReservationMapper> reservationMapperProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider,
      Provider<ResourceHelperWrapper> resourceHelperWrapperProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.userDetailManagerProvider = userDetailManagerProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.searchAnalyticsProvider = searchAnalyticsProvider;
    this.reservationInteractorProvider = reservationInteractorProvider;
    this.availabilityAlertInteractorProvider = availabilityAlertInteractorProvider;
    this.reservationMapperProvider = reservationMapperProvider;
    this.featureConfigManagerProvider = featureConfigManagerProvider;
    this.abTestsWrapperProvider = abTestsWrapperProvider;
    this.resourceHelperWrapperProvider = resourceHelperWrapperProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public ReservationsPresenter get() {
    // The argument order must match the presenter constructor exactly: user details, analytics
    // helper, search analytics, reservation interactor, availability alert interactor, reservation
    // mapper, feature config, A/B tests, resource helper, then scheduler provider.
    return new ReservationsPresenter(userDetailManagerProvider.get(), analyticsHelperProvider.get(), searchAnalyticsProvider.get(), reservationInteractorProvider.get(), availabilityAlertInteractorProvider.get(), reservationMapperProvider.get(), featureConfigManagerProvider.get(), abTestsWrapperProvider.get(), resourceHelperWrapperProvider.get(), schedulerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, taking the same ten Providers in the same
   * order.
   */
  public static ReservationsPresenter_Factory create(
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<AnalyticsV2HelperWrapper> analyticsHelperProvider,
      Provider<SearchOpenTableAnalyticsAdapter> searchAnalyticsProvider,
      Provider<ReservationMVPInteractor> reservationInteractorProvider,
      Provider<AvailabilityAlertInteractor> availabilityAlertInteractorProvider,
      Provider<ReservationMapper> reservationMapperProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider,
      Provider<ResourceHelperWrapper> resourceHelperWrapperProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new ReservationsPresenter_Factory(userDetailManagerProvider, analyticsHelperProvider, searchAnalyticsProvider, reservationInteractorProvider, availabilityAlertInteractorProvider, reservationMapperProvider, featureConfigManagerProvider, abTestsWrapperProvider, resourceHelperWrapperProvider, schedulerProvider);
  }
}
