/*
 * Constructs PremiumAccessFragmentPresenter from twelve injected Providers. The constructor and
 * create() only store them; get() resolves each one and passes the results positionally to the
 * presenter's constructor. Keeping the providers unresolved means nothing is looked up until a
 * presenter is requested, and every get() call builds a fresh presenter. The field declarations,
 * constructor parameters, create() parameters and get() arguments all follow one fixed sequence,
 * and get() must stay aligned with the presenter's parameter list.
 */
package com.opentable.premium;

import com.opentable.analytics.RestaurantImpressionTracker;
import com.opentable.analytics.util.AnalyticsV2HelperWrapper;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQueryHelper;
import com.opentable.global.GlobalDTPState;
import com.opentable.helpers.OtDateFormatterWrapper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.tastemaker.CollectionDetailAnalytics;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SchedulerProvider;
import com.opentable.utils.SearchUtilWrapper;

import javax.inject.Provider;

public final class PremiumAccessFragmentPresenter_Factory implements Provider<PremiumAccessFragmentPresenter> {
  private final Provider<AnalyticsV2HelperWrapper> analyticsV2HelperWrapperProvider;

  private final Provider<CollectionDetailAnalytics> collectionDetailAnalyticsProvider;

  private final Provider<OtDateFormatterWrapper> dateFormatterWrapperProvider;

  /**
   * Typed as the PremiumAccessMVPInteractor interface, so whichever implementation is bound to it
   * reaches the presenter without changes to this factory.
   */
  private final Provider<PremiumAccessMVPInteractor> interactorProvider;

  private final Provider<FeatureConfigManager> featureConfigManagerProvider;

  private final Provider<GlobalDTPState> globalDTPStateProvider;

  private final Provider<RestaurantImpressionTracker> restaurantImpressionTrackerProvider;

  private final Provider<PersonalizerQueryHelper> personalizerQueryHelperProvider;

  private final Provider<ResourceHelperWrapper> resourceHelperProvider;

  /**
   * Supplies the presenter's SchedulerProvider; the field is a Provider of a SchedulerProvider,
   * not a scheduler itself.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<SearchUtilWrapper> searchUtilWrapperProvider;

  private final Provider<UserDetailManager> userDetailManagerProvider;

  /**
   * Only assigns fields; no provider is invoked here, so a dependency that fails to resolve
   * surfaces on the first get() rather than when the factory is built.
   */
  public PremiumAccessFragmentPresenter_Factory(
      Provider<AnalyticsV2HelperWrapper> analyticsV2HelperWrapperProvider,
      Provider<CollectionDetailAnalytics> collectionDetailAnalyticsProvider,
      Provider<OtDateFormatterWrapper> dateFormatterWrapperProvider,
      Provider<PremiumAccessMVPInteractor> interactorProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<GlobalDTPState> globalDTPStateProvider,
      Provider<RestaurantImpressionTracker> restaurantImpressionTrackerProvider,
      Provider<PersonalizerQueryHelper> personalizerQueryHelperProvider,
      Provider<ResourceHelperWrapper> resourceHelperProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<SearchUtilWrapper> searchUtilWrapperProvider,
      Provider<UserDetailManager> userDetailManagerProvider) {
    this.analyticsV2HelperWrapperProvider = analyticsV2HelperWrapperProvider;
    this.collectionDetailAnalyticsProvider = collectionDetailAnalyticsProvider;
    this.dateFormatterWrapperProvider = dateFormatterWrapperProvider;
    this.interactorProvider = interactorProvider;
    this.featureConfigManagerProvider = featureConfigManagerProvider;
    this.globalDTPStateProvider = globalDTPStateProvider;
    this.restaurantImpressionTrackerProvider = restaurantImpressionTrackerProvider;
    this.personalizerQueryHelperProvider = personalizerQueryHelperProvider;
    this.resourceHelperProvider = resourceHelperProvider;
    this.schedulerProvider = schedulerProvider;
    this.searchUtilWrapperProvider = searchUtilWrapperProvider;
    this.userDetailManagerProvider = userDetailManagerProvider;
  }

  @Override
  public PremiumAccessFragmentPresenter get() {
    // Arguments are evaluated left to right before the constructor runs. If one provider throws,
    // the providers after it are never called and no presenter is created. Whether a dependency is
    // shared between presenters depends on the provider it came from, not on this factory.
    return new PremiumAccessFragmentPresenter(
        analyticsV2HelperWrapperProvider.get(),
        collectionDetailAnalyticsProvider.get(),
        dateFormatterWrapperProvider.get(),
        interactorProvider.get(),
        featureConfigManagerProvider.get(),
        globalDTPStateProvider.get(),
        restaurantImpressionTrackerProvider.get(),
        personalizerQueryHelperProvider.get(),
        resourceHelperProvider.get(),
        schedulerProvider.get(),
        searchUtilWrapperProvider.get(),
        userDetailManagerProvider.get());
  }

  /**
   * Static entry point equivalent to the public constructor. It takes the same twelve providers in
   * the same order and returns a new factory on each call.
   */
  public static PremiumAccessFragmentPresenter_Factory create(
      Provider<AnalyticsV2HelperWrapper> analyticsV2HelperWrapperProvider,
      Provider<CollectionDetailAnalytics> collectionDetailAnalyticsProvider,
      Provider<OtDateFormatterWrapper> dateFormatterWrapperProvider,
      Provider<PremiumAccessMVPInteractor> interactorProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider,
      Provider<GlobalDTPState> globalDTPStateProvider,
      Provider<RestaurantImpressionTracker> restaurantImpressionTrackerProvider,
      Provider<PersonalizerQueryHelper> personalizerQueryHelperProvider,
      Provider<ResourceHelperWrapper> resourceHelperProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<SearchUtilWrapper> searchUtilWrapperProvider,
      Provider<UserDetailManager> userDetailManagerProvider) {
    return new PremiumAccessFragmentPresenter_Factory(
        analyticsV2HelperWrapperProvider,
        collectionDetailAnalyticsProvider,
        dateFormatterWrapperProvider,
        interactorProvider,
        featureConfigManagerProvider,
        globalDTPStateProvider,
        restaurantImpressionTrackerProvider,
        personalizerQueryHelperProvider,
        resourceHelperProvider,
        schedulerProvider,
        searchUtilWrapperProvider,
        userDetailManagerProvider);
  }
}
