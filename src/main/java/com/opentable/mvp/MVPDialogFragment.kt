package com.opentable.mvp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * MVPFragment's lifecycle for a dialog: the presenter is built in onCreate and the dialog is its
 * view from onViewCreated to onDestroyView.
 */
abstract class MVPDialogFragment<P : Presenter<*>> : DialogFragment() {
    lateinit var presenter: P
        private set

    abstract fun instantiatePresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = instantiatePresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attach(presenter).viewAttached(this)
    }

    override fun onResume() {
        super.onResume()
        attach(presenter).onViewReady(this)
    }

    override fun onDestroyView() {
        presenter.viewDetached()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onPresenterDestroyed()
        super.onDestroy()
    }
}
