package com.opentable.mvp

import com.opentable.activities.BaseActivity
import com.opentable.di.AppComponentHolder
import com.opentable.di.PresenterComponent

/**
 * An activity whose presenter its component injects (component.inject(this) in onCreate); the
 * activity is the presenter's view while it is started. Its fragments inject from the same
 * component.
 */
abstract class DaggerMVPActivity<P : DaggerPresenter<*, *>> : BaseActivity(), PresenterComponentProvider {
    override val component: PresenterComponent by lazy { AppComponentHolder.appComponent.presenterComponent() }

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

@Suppress("UNCHECKED_CAST")
internal fun attachTo(presenter: DaggerPresenter<*, *>, view: Any) = (presenter as DaggerPresenter<Any, *>).attachView(view)
