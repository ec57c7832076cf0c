/*
 * Builds ExperiencesSummaryPresenter instances from nine injected Providers covering user details,
 * currency and resource helpers, experience analytics, feature configuration, GlobalDTPState, the
 * experience interactor, schedulers and a CompositeDisposable. The factory keeps only the
 * Providers; each get call reads all nine and hands the values to a fresh presenter, so one
 * presenter is never returned twice. Arguments are passed by position, so their order in get has
 * to follow the presenter's constructor.
 */
package com.opentable.experience.transaction.summary;

import com.opentable.experience.ExperienceInteractor;
import com.opentable.experience.analytics.ExperienceAnalyticsAdapter;
import com.opentable.global.GlobalDTPState;
import com.opentable.helpers.CurrencyHelperWrapper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ExperiencesSummaryPresenter_Factory implements Provider<ExperiencesSummaryPresenter> {
    /**
     * Each field holds a Provider rather than a value, so lookups are deferred until get runs.
     */
    private final Provider<UserDetailManager> userDetailManagerProvider;
    private final Provider<CurrencyHelperWrapper> currencyHelperWrapperProvider;
    private final Provider<ResourceHelperWrapper> resourceHelperWrapperProvider;
    private final Provider<ExperienceAnalyticsAdapter> analyticsProvider;
    private final Provider<FeatureConfigManager> featureConfigManagerProvider;
    private final Provider<GlobalDTPState> globalDTPStateProvider;
    private final Provider<ExperienceInteractor> interactorProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    /**
     * Supplies the CompositeDisposable handed to each new presenter; whether presenters share one
     * depends on what this Provider returns.
     */
    private final Provider<CompositeDisposable> compositeDisposableProvider;

    /**
     * Stores the nine Providers without calling them, so building the factory creates no
     * dependencies.
     */
    public ExperiencesSummaryPresenter_Factory(Provider<UserDetailManager> userDetailManagerProvider, Provider<CurrencyHelperWrapper> currencyHelperWrapperProvider, Provider<ResourceHelperWrapper> resourceHelperWrapperProvider, Provider<ExperienceAnalyticsAdapter> analyticsProvider, Provider<FeatureConfigManager> featureConfigManagerProvider, Provider<GlobalDTPState> globalDTPStateProvider, Provider<ExperienceInteractor> interactorProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        this.userDetailManagerProvider = userDetailManagerProvider;
        this.currencyHelperWrapperProvider = currencyHelperWrapperProvider;
        this.resourceHelperWrapperProvider = resourceHelperWrapperProvider;
        this.analyticsProvider = analyticsProvider;
        this.featureConfigManagerProvider = featureConfigManagerProvider;
        this.globalDTPStateProvider = globalDTPStateProvider;
        this.interactorProvider = interactorProvider;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposableProvider = compositeDisposableProvider;
    }

    /**
     * Calls every Provider once, in field order, and passes the results positionally to the
     * presenter constructor; a Provider that throws here stops the presenter from being built.
     */
    public ExperiencesSummaryPresenter get() {
        return new ExperiencesSummaryPresenter(this.userDetailManagerProvider.get(), this.currencyHelperWrapperProvider.get(), this.resourceHelperWrapperProvider.get(), this.analyticsProvider.get(), this.featureConfigManagerProvider.get(), this.globalDTPStateProvider.get(), this.interactorProvider.get(), this.schedulerProvider.get(), this.compositeDisposableProvider.get());
    }

    /**
     * Static entry point equivalent to the constructor, returning a new factory on each call
     * rather than a shared one.
     */
    public static ExperiencesSummaryPresenter_Factory create(Provider<UserDetailManager> userDetailManagerProvider, Provider<CurrencyHelperWrapper> currencyHelperWrapperProvider, Provider<ResourceHelperWrapper> resourceHelperWrapperProvider, Provider<ExperienceAnalyticsAdapter> analyticsProvider, Provider<FeatureConfigManager> featureConfigManagerProvider, Provider<GlobalDTPState> globalDTPStateProvider, Provider<ExperienceInteractor> interactorProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        return new ExperiencesSummaryPresenter_Factory(userDetailManagerProvider, currencyHelperWrapperProvider, resourceHelperWrapperProvider, analyticsProvider, featureConfigManagerProvider, globalDTPStateProvider, interactorProvider, schedulerProvider, compositeDisposableProvider);
    }
}
