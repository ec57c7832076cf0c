package com.opentable.di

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
}
