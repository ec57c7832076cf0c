/*
 * Builds SearchCategoriesPresenter objects from a scheduler provider and an analytics-adapter
 * provider, and resolves both only when get() is called.
 */
package com.opentable.search.categories;

import com.opentable.search.SearchStartAnalyticsAdapter;
import com.opentable.utils.SchedulerProvider;

import javax.inject.Provider;

public final class SearchCategoriesPresenter_Factory implements Provider<SearchCategoriesPresenter> {
  /**
   * Both providers are kept unresolved, so each get() fetches their values at that moment.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<SearchStartAnalyticsAdapter> analyticsProvider;

  public SearchCategoriesPresenter_Factory(Provider<SchedulerProvider> schedulerProvider,
      Provider<SearchStartAnalyticsAdapter> analyticsProvider) {
    this.schedulerProvider = schedulerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SearchCategoriesPresenter get() {
    // Each call builds a new presenter, passing the scheduler first and the analytics adapter
    // second.
    return new SearchCategoriesPresenter(schedulerProvider.get(), analyticsProvider.get());
  }

  /**
   * Static alias for the constructor with the same argument order.
   */
  public static SearchCategoriesPresenter_Factory create(Provider<SchedulerProvider> schedulerProvider,
      Provider<SearchStartAnalyticsAdapter> analyticsProvider) {
    return new SearchCategoriesPresenter_Factory(schedulerProvider, analyticsProvider);
  }
}
