package com.opentable.mvp

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A fragment whose presenter it builds itself in onCreate (instantiatePresenter); the fragment is
 * attached as the view while it is started.
 */
abstract class MVPFragment<P : Presenter<*>> : Fragment() {
    lateinit var presenter: P
        private set

    abstract fun instantiatePresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = instantiatePresenter()
    }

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
        presenter.onPresenterDestroy()
        super.onDestroy()
    }
}
