/*
 * Builds SearchStartPresenter objects from eight injected Provider dependencies. The constructor
 * only stores the providers and resolves none of them. Each get() then asks every provider for a
 * value and passes the eight values, by position, to the presenter's constructor. The static
 * create method is a thin alias for the constructor, so callers can hold the factory and obtain
 * presenters later.
 */
package com.opentable.search;

import com.opentable.activities.search.SearchMVPInteractor;
import com.opentable.analytics.adapters.SearchCriteriaAnalyticsAdapter;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQueryHelper;
import com.opentable.global.GlobalDTPState;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SchedulerProvider;
import com.opentable.utils.SearchUtilWrapper;
import com.opentable.utils.timezone.TimeZoneManager;

import javax.inject.Provider;

public final class SearchStartPresenter_Factory implements Provider<SearchStartPresenter> {
  /**
   * Each of the eight Provider fields is held unresolved, so its dependency is fetched on every
   * get() rather than once when the factory is created.
   */
  private final Provider<SearchUtilWrapper> searchUtilWrapperProvider;

  private final Provider<FeatureConfigManager> featureConfigManagerProvider;

  private final Provider<TimeZoneManager> timeZoneManagerProvider;

  private final Provider<SearchCriteriaAnalyticsAdapter> analyticsProvider;

  private final Provider<PersonalizerQueryHelper> personalizerQueryHelperProvider;

  private final Provider<SearchMVPInteractor> interactorProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<GlobalDTPState> globalDTPStateProvider;

  /**
   * Stores the providers as given without calling any of them, so a provider that fails is only
   * noticed when get() runs.
   */
  public SearchStartPresenter_Factory(
      Provider<SearchUtilWrapper> searchUtilWrapperProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<TimeZoneManager> timeZoneManagerProvider,
      Provider<SearchCriteriaAnalyticsAdapter> analyticsProvider,
      Provider<PersonalizerQueryHelper> personalizerQueryHelperProvider,
      Provider<SearchMVPInteractor> interactorProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<GlobalDTPState> globalDTPStateProvider) {
    this.searchUtilWrapperProvider = searchUtilWrapperProvider;
    this.featureConfigManagerProvider = featureConfigManagerProvider;
    this.timeZoneManagerProvider = timeZoneManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.personalizerQueryHelperProvider = personalizerQueryHelperProvider;
    this.interactorProvider = interactorProvider;
    this.schedulerProvider = schedulerProvider;
    this.globalDTPStateProvider = globalDTPStateProvider;
  }

  @Override
  public SearchStartPresenter get() {
    return new SearchStartPresenter(searchUtilWrapperProvider.get(), featureConfigManagerProvider.get(), timeZoneManagerProvider.get(), analyticsProvider.get(), personalizerQueryHelperProvider.get(), interactorProvider.get(), schedulerProvider.get(), globalDTPStateProvider.get());
  }

  /**
   * Equivalent to the constructor and takes the same eight providers in the same order.
   */
  public static SearchStartPresenter_Factory create(
      Provider<SearchUtilWrapper> searchUtilWrapperProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<TimeZoneManager> timeZoneManagerProvider,
      Provider<SearchCriteriaAnalyticsAdapter> analyticsProvider,
      Provider<PersonalizerQueryHelper> personalizerQueryHelperProvider,
      Provider<SearchMVPInteractor> interactorProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<GlobalDTPState> globalDTPStateProvider) {
    return new SearchStartPresenter_Factory(searchUtilWrapperProvider, featureConfigManagerProvider, timeZoneManagerProvider, analyticsProvider, personalizerQueryHelperProvider, interactorProvider, schedulerProvider, globalDTPStateProvider);
  }
}
