/*
 * Ties a Presenter to the activity's lifecycle: onCreate reuses the presenter retained across a
 * configuration change or builds one, start and resume hand the activity over as its view, stop
 * detaches it, and only a destroy without a configuration change ends it.
 */
package com.opentable.mvp

import android.os.Bundle
import com.opentable.activities.BaseActivity

/**
 * An activity whose presenter it builds itself (instantiatePresenter) and keeps across
 * configuration changes; the activity is attached as the view while it is started.
 */
abstract class MVPActivity<P : Presenter<*>> : BaseActivity() {
    lateinit var presenter: P
        private set

    abstract fun instantiatePresenter(): P

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // On first launch nothing is retained, so the cast gives null and a new presenter is made.
        presenter = lastCustomNonConfigurationInstance as? P ?: instantiatePresenter()
        super.onCreate(savedInstanceState)
    }

    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance(): Any = presenter

    override fun onStart() {
        super.onStart()
        attach(presenter).viewAttached(this)
    }

    override fun onResume() {
        super.onResume()
        attach(presenter).onViewReady(this)
    }

    override fun onStop() {
        presenter.viewDetached()
        super.onStop()
    }

    override fun onDestroy() {
        if (!isChangingConfigurations) presenter.onPresenterDestroy()
        super.onDestroy()
    }
}

@Suppress("UNCHECKED_CAST")
internal fun attach(presenter: Presenter<*>): Presenter<Any> = presenter as Presenter<Any>
