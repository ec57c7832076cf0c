package com.opentable.di

import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.experience.ExperienceInteractor
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.notifications.NotificationsAnalyticsAdapter
import com.opentable.notifications.NotificationsFragment
import com.opentable.notifications.NotificationsInteractor
import com.opentable.notifications.NotificationsPresenter
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider

/**
 * Fills the injected fields of one screen (an activity and its fragments), by hand from the
 * generated *_Factory and *_MembersInjector classes. Each screen gets one inject method here, e.g.
 *
 *     fun inject(activity: RewardsActivity) {
 *         activity.presenter = RewardsPresenter_Factory.create().get()
 *     }
 *
 * App-wide objects come from [appComponent].
 */
class PresenterComponent(val appComponent: AppComponent) {
    val appModule = AppModule()

    fun inject(fragment: NotificationsFragment) {
        val schedulerProvider = SchedulerProvider()
        fragment.presenter = NotificationsPresenter(
            UserDetailManager.get(),
            NotificationsAnalyticsAdapter(AnalyticsV2HelperWrapper(), schedulerProvider),
            ResourceHelperWrapper(),
            FeatureConfigManager.get(),
            ExperienceInteractor(appComponent.retrofit()),
            NotificationsInteractor(appComponent.retrofit(), schedulerProvider),
            schedulerProvider
        )
    }
}
