package com.opentable.mvp

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * MVPFragment's lifecycle for a dialog: the presenter is built in onCreate and the dialog is its
 * view while it is started.
 */
abstract class MVPDialogFragment<P : Presenter<*>> : DialogFragment() {
    lateinit var presenter: P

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
