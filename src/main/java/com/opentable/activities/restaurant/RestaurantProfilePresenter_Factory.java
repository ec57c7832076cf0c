/*
 * Supplies new RestaurantProfilePresenter instances for dependency injection. The constructor
 * stores twelve providers, one for each presenter dependency. Each get() call pulls a value from
 * every provider and passes those values to the presenter constructor. Nothing is cached here, so
 * each get() builds a separate presenter, and whether its dependencies are shared depends only on
 * what the supplied providers return. The static create method is an alternative to calling the
 * constructor and does no extra work.
 */
package com.opentable.activities.restaurant;

import android.content.SharedPreferences;

import com.opentable.activities.restaurant.info.RestaurantProfileMVPInteractor;
import com.opentable.activities.restaurant.info.availabilityalerts.AvailabilityAlertInteractor;
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;
import com.opentable.data.adapter.mapper.RestaurantMapper;
import com.opentable.global.GlobalDTPState;
import com.opentable.helpers.ABTestsWrapper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.takeout.TakeoutInteractor;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SchedulerProvider;

import javax.inject.Provider;

public final class RestaurantProfilePresenter_Factory implements Provider<RestaurantProfilePresenter> {
  /**
   * Providers are kept rather than their values, so each dependency is resolved at every get()
   * call instead of when the factory is built.
   */
  private final Provider<GlobalDTPState> globalDtpStateProvider;

  private final Provider<FeatureConfigManager> featureConfigManagerProvider;

  private final Provider<UserDetailManager> userDetailManagerProvider;

  private final Provider<ResourceHelperWrapper> resourceHelperWrapperProvider;

  private final Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TakeoutInteractor> takeoutInteractorProvider;

  private final Provider<AvailabilityAlertInteractor> availabilityAlertInteractorProvider;

  private final Provider<ABTestsWrapper> abTestsWrapperProvider;

  private final Provider<RestaurantMapper> restaurantMapperProvider;

  private final Provider<RestaurantProfileMVPInteractor> interactorProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public RestaurantProfilePresenter_Factory(Provider<GlobalDTPState> globalDtpStateProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<ResourceHelperWrapper> resourceHelperWrapperProvider,
      Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TakeoutInteractor> takeoutInteractorProvider,
      Provider<AvailabilityAlertInteractor> availabilityAlertInteractorProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider,
      Provider<RestaurantMapper> restaurantMapperProvider,
      Provider<RestaurantProfileMVPInteractor> interactorProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    // Each provider is assigned without a check. A null provider only shows up later, as a
    // NullPointerException when get() dereferences it.
    this.globalDtpStateProvider = globalDtpStateProvider;
    this.featureConfigManagerProvider = featureConfigManagerProvider;
    this.userDetailManagerProvider = userDetailManagerProvider;
    this.resourceHelperWrapperProvider = resourceHelperWrapperProvider;
    this.analyticsProvider = analyticsProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.takeoutInteractorProvider = takeoutInteractorProvider;
    this.availabilityAlertInteractorProvider = availabilityAlertInteractorProvider;
    this.abTestsWrapperProvider = abTestsWrapperProvider;
    this.restaurantMapperProvider = restaurantMapperProvider;
    this.interactorProvider = interactorProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public RestaurantProfilePresenter get() {
    // Arguments are passed in the same order as this factory's own constructor parameters, from
    // GlobalDTPState through SchedulerProvider. Java evaluates them left to right, so an exception
    // from one provider stops construction before the later providers are asked.
    return new RestaurantProfilePresenter(globalDtpStateProvider.get(), featureConfigManagerProvider.get(), userDetailManagerProvider.get(), resourceHelperWrapperProvider.get(), analyticsProvider.get(), sharedPreferencesProvider.get(), takeoutInteractorProvider.get(), availabilityAlertInteractorProvider.get(), abTestsWrapperProvider.get(), restaurantMapperProvider.get(), interactorProvider.get(), schedulerProvider.get());
  }

  /**
   * Has the same effect as the constructor, exposed as a static entry point, and returns a new
   * factory on every call.
   */
  public static RestaurantProfilePresenter_Factory create(Provider<GlobalDTPState> globalDtpStateProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<ResourceHelperWrapper> resourceHelperWrapperProvider,
      Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TakeoutInteractor> takeoutInteractorProvider,
      Provider<AvailabilityAlertInteractor> availabilityAlertInteractorProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider,
      Provider<RestaurantMapper> restaurantMapperProvider,
      Provider<RestaurantProfileMVPInteractor> interactorProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new RestaurantProfilePresenter_Factory(globalDtpStateProvider, featureConfigManagerProvider, userDetailManagerProvider, resourceHelperWrapperProvider, analyticsProvider, sharedPreferencesProvider, takeoutInteractorProvider, availabilityAlertInteractorProvider, abTestsWrapperProvider, restaurantMapperProvider, interactorProvider, schedulerProvider);
  }
}
