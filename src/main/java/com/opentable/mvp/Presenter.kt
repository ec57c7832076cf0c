package com.opentable.mvp

/**
 * A presenter that a view built with instantiatePresenter() (MVPActivity, MVPFragment,
 * MVPDialogFragment) drives through its lifecycle.
 */
interface Presenter<V> {
    fun viewAttached(view: V)

    fun onViewReady(view: V)

    fun viewDetached()

    fun onPresenterDestroy()
}
