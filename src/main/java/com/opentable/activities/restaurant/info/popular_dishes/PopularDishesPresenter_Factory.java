/*
 * Supplies PopularDishesPresenter instances through the javax.inject Provider interface by holding
 * one Provider for each of the presenter's five constructor dependencies. The providers are only
 * stored when the factory is built. Every get() call resolves all five and constructs a new
 * presenter, so each presenter receives whatever its providers return at that moment. The static
 * create method is equivalent to the constructor.
 */
package com.opentable.activities.restaurant.info.popular_dishes;

import com.opentable.analytics.adapters.RestaurantAnalytics;
import com.opentable.di.TagsMVPInteractor;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.utils.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class PopularDishesPresenter_Factory implements Provider<PopularDishesPresenter> {
  private final Provider<ResourceHelperWrapper> resourceHelperProvider;

  private final Provider<RestaurantAnalytics> analyticsProvider;

  private final Provider<TagsMVPInteractor> interactorProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> disposableProvider;

  public PopularDishesPresenter_Factory(Provider<ResourceHelperWrapper> resourceHelperProvider,
      Provider<RestaurantAnalytics> analyticsProvider,
      Provider<TagsMVPInteractor> interactorProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> disposableProvider) {
    this.resourceHelperProvider = resourceHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.interactorProvider = interactorProvider;
    this.schedulerProvider = schedulerProvider;
    this.disposableProvider = disposableProvider;
  }

  @Override
  public PopularDishesPresenter get() {
    // Arguments follow the presenter's constructor order: resources, analytics, interactor,
    // schedulers, then the disposable container.
    return new PopularDishesPresenter(resourceHelperProvider.get(), analyticsProvider.get(), interactorProvider.get(), schedulerProvider.get(), disposableProvider.get());
  }

  public static PopularDishesPresenter_Factory create(Provider<ResourceHelperWrapper> resourceHelperProvider, Provider<RestaurantAnalytics> analyticsProvider, Provider<TagsMVPInteractor> interactorProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> disposableProvider) {
    return new PopularDishesPresenter_Factory(resourceHelperProvider, analyticsProvider, interactorProvider, schedulerProvider, disposableProvider);
  }
}
