/*
 * Builds SearchCriteriaPresenter objects from seven collaborators, each taken from its own
 * Provider: analytics, time zone handling, A/B tests, session, global state, schedulers and a
 * disposable container. The constructor and the static create method only store the providers. No
 * collaborator is fetched until get is called, and each get call asks every provider again.
 * Whether presenters share instances therefore depends on how each provider is scoped.
 */
package com.opentable.activities.search;

import com.opentable.analytics.adapters.SearchCriteriaAnalyticsAdapter;
import com.opentable.global.GlobalDTPState;
import com.opentable.helpers.ABTestsWrapper;
import com.opentable.helpers.SessionHelper;
import com.opentable.utils.SchedulerProvider;
import com.opentable.utils.timezone.TimeZoneManager;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class SearchCriteriaPresenter_Factory implements Provider<SearchCriteriaPresenter> {
  private final Provider<SearchCriteriaAnalyticsAdapter> analyticsProvider;

  private final Provider<TimeZoneManager> timeZoneManagerProvider;

  private final Provider<ABTestsWrapper> abTestsWrapperProvider;

  private final Provider<SessionHelper> sessionHelperProvider;

  private final Provider<GlobalDTPState> globalDTPStateProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Supplies the CompositeDisposable handed to each new presenter; an unscoped provider gives each
   * presenter its own container.
   */
  private final Provider<CompositeDisposable> compositeDisposableProvider;

  public SearchCriteriaPresenter_Factory(
      Provider<SearchCriteriaAnalyticsAdapter> analyticsProvider,
      Provider<TimeZoneManager> timeZoneManagerProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider, Provider<SessionHelper> sessionHelperProvider,
      Provider<GlobalDTPState> globalDTPStateProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider) {
    this.analyticsProvider = analyticsProvider;
    this.timeZoneManagerProvider = timeZoneManagerProvider;
    this.abTestsWrapperProvider = abTestsWrapperProvider;
    this.sessionHelperProvider = sessionHelperProvider;
    this.globalDTPStateProvider = globalDTPStateProvider;
    this.schedulerProvider = schedulerProvider;
    this.compositeDisposableProvider = compositeDisposableProvider;
  }

  @Override
  public SearchCriteriaPresenter get() {
    // Fetches all seven dependencies in argument order and returns a fresh presenter; if any
    // provider's get throws, no presenter is made.
    return new SearchCriteriaPresenter(analyticsProvider.get(), timeZoneManagerProvider.get(), abTestsWrapperProvider.get(), sessionHelperProvider.get(), globalDTPStateProvider.get(), schedulerProvider.get(), compositeDisposableProvider.get());
  }

  /**
   * Works like the constructor and returns a new factory on each call, unlike the argument-free
   * factories here, which hand back one shared INSTANCE.
   */
  public static SearchCriteriaPresenter_Factory create(
      Provider<SearchCriteriaAnalyticsAdapter> analyticsProvider,
      Provider<TimeZoneManager> timeZoneManagerProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider, Provider<SessionHelper> sessionHelperProvider,
      Provider<GlobalDTPState> globalDTPStateProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider) {
    return new SearchCriteriaPresenter_Factory(analyticsProvider, timeZoneManagerProvider, abTestsWrapperProvider, sessionHelperProvider, globalDTPStateProvider, schedulerProvider, compositeDisposableProvider);
  }
}
