/*
 * Creates NextAvailablePresenter objects from five stored providers. The constructor or static
 * create keeps the providers; every get() asks each one for a value, in constructor order, and
 * builds a new presenter, so nothing is cached between calls.
 */
package com.opentable.activities.restaurant.info.nextavailable;

import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;
import com.opentable.timeslot.SlotLockRepository;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SchedulerProvider;

import javax.inject.Provider;

/**
 * Raw Provider means get() narrows Object to NextAvailablePresenter; the annotation silences the
 * resulting unchecked and rawtypes warnings.
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class NextAvailablePresenter_Factory implements Provider {
    private final Provider<FeatureConfigManager> featureConfigManagerProvider;

    private final Provider<SlotLockRepository> slotLockRepositoryProvider;

    private final Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<NextAvailableMVPInteractor> interactorProvider;

    // No provider is invoked or checked here; a null one fails only when get() runs.
    public NextAvailablePresenter_Factory(
            Provider<FeatureConfigManager> featureConfigManagerProvider,
            Provider<SlotLockRepository> slotLockRepositoryProvider,
            Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<NextAvailableMVPInteractor> interactorProvider) {
        this.featureConfigManagerProvider = featureConfigManagerProvider;
        this.slotLockRepositoryProvider = slotLockRepositoryProvider;
        this.analyticsProvider = analyticsProvider;
        this.schedulerProvider = schedulerProvider;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public NextAvailablePresenter get() {
        // Arguments are evaluated left to right, so featureConfigManagerProvider is called first
        // and interactorProvider last; an exception from any provider stops the chain and no
        // presenter is returned.
        return new NextAvailablePresenter(featureConfigManagerProvider.get(), slotLockRepositoryProvider.get(), analyticsProvider.get(), schedulerProvider.get(), interactorProvider.get());
    }

    // Returns a fresh factory per call, wrapping the same provider objects it was given.
    public static NextAvailablePresenter_Factory create(
            Provider<FeatureConfigManager> featureConfigManagerProvider,
            Provider<SlotLockRepository> slotLockRepositoryProvider,
            Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<NextAvailableMVPInteractor> interactorProvider) {
        return new NextAvailablePresenter_Factory(featureConfigManagerProvider, slotLockRepositoryProvider, analyticsProvider, schedulerProvider, interactorProvider);
    }
}
