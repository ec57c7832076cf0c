/*
 * Gives dining-mode screens the presenter lifecycle of DaggerMVPActivity: the presenter is
 * attached to the view in onStart, detached in onStop and destroyed in onDestroy.
 */
package com.opentable.mvp

import com.opentable.activities.payments.DiningModeActivity
import com.opentable.di.AppComponentHolder
import com.opentable.di.PresenterComponent

/**
 * DaggerMVPActivity over the dining-mode activity (its bottom bar for a reservation in progress).
 */
abstract class DaggerMVPDiningModeActivity<P : DaggerPresenter<*, *>> : DiningModeActivity(), PresenterComponentProvider {
    /**
     * lazy builds the component once per activity, on the first read by the activity or its
     * fragments.
     */
    override val component: PresenterComponent by lazy { AppComponentHolder.appComponent.presenterComponent() }

    /**
     * Must be injected before onStart.
     */
    lateinit var presenter: P

    override fun onStart() {
        super.onStart()
        attachTo(presenter, this)
    }

    override fun onStop() {
        presenter.detachView()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.onPresenterDestroy()
        super.onDestroy()
    }
}
