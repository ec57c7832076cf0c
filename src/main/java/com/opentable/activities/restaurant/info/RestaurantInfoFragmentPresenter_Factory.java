/*
 * Builds RestaurantInfoFragmentPresenter instances for a javax.inject dependency graph. Eighteen
 * dependency providers are handed in once, through the constructor or the static create method,
 * and kept in final fields. Each call to get() asks every stored provider for a value and passes
 * the results, in a fixed order, to a new presenter. The factory shares nothing between get()
 * calls except the providers themselves, so whether two presenters share a dependency depends only
 * on what each provider returns.
 */
package com.opentable.activities.restaurant.info;

import com.opentable.analytics.adapters.OnlineWaitlistAnalyticsAdapter;
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;
import com.opentable.analytics.adapters.TicketingAnalyticsAdapter;
import com.opentable.analytics.util.AnalyticsSessionDataWrapper;
import com.opentable.analytics.util.AnalyticsV2HelperWrapper;
import com.opentable.data.adapter.mapper.RestaurantMapper;
import com.opentable.global.GlobalDTPState;
import com.opentable.helpers.ABTestsWrapper;
import com.opentable.helpers.CurrencyHelperWrapper;
import com.opentable.helpers.OtDateFormatterWrapper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.takeout.TakeoutMVPInteractor;
import com.opentable.timeslot.SlotLockRepository;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, so get() overrides Object get() with a narrower return type;
 * the suppressed unchecked and rawtypes warnings come from that raw use.
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class RestaurantInfoFragmentPresenter_Factory implements Provider {
    // Each field holds a provider rather than a dependency, so the value is fetched anew on every
    // get() instead of once at construction.
    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<CompositeDisposable> compositeDisposableProvider;

    // Supplies the third presenter constructor argument; its position in get() has to match that
    // constructor's parameter order.
    private final Provider<RestaurantInfoFragmentMVPInteractor> interactorProvider;

    private final Provider<GlobalDTPState> globalDtpStateProvider;

    private final Provider<TakeoutMVPInteractor> takeoutInteractorProvider;

    private final Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider;

    private final Provider<AnalyticsV2HelperWrapper> analyticsV2HelperWrapperProvider;

    private final Provider<AnalyticsSessionDataWrapper> analyticsSessionDataWrapperProvider;

    private final Provider<OtDateFormatterWrapper> otDateFormatterWrapperProvider;

    private final Provider<UserDetailManager> userDetailManagerProvider;

    private final Provider<OnlineWaitlistAnalyticsAdapter> waitlistAnalyticsAdapterProvider;

    private final Provider<RestaurantMapper> restaurantMapperProvider;

    private final Provider<SlotLockRepository> slotLockRepositoryProvider;

    private final Provider<ResourceHelperWrapper> resourceHelperWrapperProvider;

    private final Provider<FeatureConfigManager> featureConfigProvider;

    private final Provider<TicketingAnalyticsAdapter> ticketingAnalyticsAdapterProvider;

    private final Provider<ABTestsWrapper> abTestsWrapperProvider;

    private final Provider<CurrencyHelperWrapper> currencyHelperWrapperProvider;

    // Stores the providers without checking them; a null provider is not noticed here and only
    // fails with a NullPointerException when get() calls it.
    public RestaurantInfoFragmentPresenter_Factory(Provider<SchedulerProvider> schedulerProvider,
            Provider<CompositeDisposable> compositeDisposableProvider,
            Provider<RestaurantInfoFragmentMVPInteractor> interactorProvider,
            Provider<GlobalDTPState> globalDtpStateProvider,
            Provider<TakeoutMVPInteractor> takeoutInteractorProvider,
            Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider,
            Provider<AnalyticsV2HelperWrapper> analyticsV2HelperWrapperProvider,
            Provider<AnalyticsSessionDataWrapper> analyticsSessionDataWrapperProvider,
            Provider<OtDateFormatterWrapper> otDateFormatterWrapperProvider,
            Provider<UserDetailManager> userDetailManagerProvider,
            Provider<OnlineWaitlistAnalyticsAdapter> waitlistAnalyticsAdapterProvider,
            Provider<RestaurantMapper> restaurantMapperProvider,
            Provider<SlotLockRepository> slotLockRepositoryProvider,
            Provider<ResourceHelperWrapper> resourceHelperWrapperProvider,
            Provider<FeatureConfigManager> featureConfigProvider,
            Provider<TicketingAnalyticsAdapter> ticketingAnalyticsAdapterProvider,
            Provider<ABTestsWrapper> abTestsWrapperProvider,
            Provider<CurrencyHelperWrapper> currencyHelperWrapperProvider) {
        // Only assignments happen here: no provider is called during construction, so building the
        // factory creates none of the presenter's dependencies.
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposableProvider = compositeDisposableProvider;
        this.interactorProvider = interactorProvider;
        this.globalDtpStateProvider = globalDtpStateProvider;
        this.takeoutInteractorProvider = takeoutInteractorProvider;
        this.analyticsProvider = analyticsProvider;
        this.analyticsV2HelperWrapperProvider = analyticsV2HelperWrapperProvider;
        this.analyticsSessionDataWrapperProvider = analyticsSessionDataWrapperProvider;
        this.otDateFormatterWrapperProvider = otDateFormatterWrapperProvider;
        this.userDetailManagerProvider = userDetailManagerProvider;
        this.waitlistAnalyticsAdapterProvider = waitlistAnalyticsAdapterProvider;
        this.restaurantMapperProvider = restaurantMapperProvider;
        this.slotLockRepositoryProvider = slotLockRepositoryProvider;
        this.resourceHelperWrapperProvider = resourceHelperWrapperProvider;
        this.featureConfigProvider = featureConfigProvider;
        this.ticketingAnalyticsAdapterProvider = ticketingAnalyticsAdapterProvider;
        this.abTestsWrapperProvider = abTestsWrapperProvider;
        this.currencyHelperWrapperProvider = currencyHelperWrapperProvider;
    }

    @Override
    public RestaurantInfoFragmentPresenter get() {
        // Java evaluates these arguments left to right, so the providers are called in the listed
        // order, schedulerProvider first and currencyHelperWrapperProvider last; if one throws,
        // the later ones are never called and no presenter is built. Every call constructs a new
        // presenter, so two get() calls give two distinct objects and make 36 provider calls in
        // total.
        return new RestaurantInfoFragmentPresenter(schedulerProvider.get(), compositeDisposableProvider.get(), interactorProvider.get(), globalDtpStateProvider.get(), takeoutInteractorProvider.get(), analyticsProvider.get(), analyticsV2HelperWrapperProvider.get(), analyticsSessionDataWrapperProvider.get(), otDateFormatterWrapperProvider.get(), userDetailManagerProvider.get(), waitlistAnalyticsAdapterProvider.get(), restaurantMapperProvider.get(), slotLockRepositoryProvider.get(), resourceHelperWrapperProvider.get(), featureConfigProvider.get(), ticketingAnalyticsAdapterProvider.get(), abTestsWrapperProvider.get(), currencyHelperWrapperProvider.get());
    }

    // Static entry point equivalent to the constructor; it returns a new factory on each call, so
    // a caller that wants a single factory must keep the result.
    public static RestaurantInfoFragmentPresenter_Factory create(
            Provider<SchedulerProvider> schedulerProvider,
            Provider<CompositeDisposable> compositeDisposableProvider,
            Provider<RestaurantInfoFragmentMVPInteractor> interactorProvider,
            Provider<GlobalDTPState> globalDtpStateProvider,
            Provider<TakeoutMVPInteractor> takeoutInteractorProvider,
            Provider<RestaurantOpenTableAnalyticsAdapter> analyticsProvider,
            Provider<AnalyticsV2HelperWrapper> analyticsV2HelperWrapperProvider,
            Provider<AnalyticsSessionDataWrapper> analyticsSessionDataWrapperProvider,
            Provider<OtDateFormatterWrapper> otDateFormatterWrapperProvider,
            Provider<UserDetailManager> userDetailManagerProvider,
            Provider<OnlineWaitlistAnalyticsAdapter> waitlistAnalyticsAdapterProvider,
            Provider<RestaurantMapper> restaurantMapperProvider,
            Provider<SlotLockRepository> slotLockRepositoryProvider,
            Provider<ResourceHelperWrapper> resourceHelperWrapperProvider,
            Provider<FeatureConfigManager> featureConfigProvider,
            Provider<TicketingAnalyticsAdapter> ticketingAnalyticsAdapterProvider,
            Provider<ABTestsWrapper> abTestsWrapperProvider,
            Provider<CurrencyHelperWrapper> currencyHelperWrapperProvider) {
        // Passes the providers through in the constructor's parameter order; since all eighteen
        // generic types differ, a misordered argument would fail to compile rather than silently
        // swap dependencies.
        return new RestaurantInfoFragmentPresenter_Factory(schedulerProvider, compositeDisposableProvider, interactorProvider, globalDtpStateProvider, takeoutInteractorProvider, analyticsProvider, analyticsV2HelperWrapperProvider, analyticsSessionDataWrapperProvider, otDateFormatterWrapperProvider, userDetailManagerProvider, waitlistAnalyticsAdapterProvider, restaurantMapperProvider, slotLockRepositoryProvider, resourceHelperWrapperProvider, featureConfigProvider, ticketingAnalyticsAdapterProvider, abTestsWrapperProvider, currencyHelperWrapperProvider);
    }
}
