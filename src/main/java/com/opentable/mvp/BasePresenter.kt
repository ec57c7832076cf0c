package com.opentable.mvp

/**
 * Holds the attached view between viewAttached and viewDetached; null while none is attached.
 */
abstract class BasePresenter<V> : Presenter<V> {
    var view: V? = null
        private set

    open val attachedView: V?
        get() = view

    override fun viewAttached(view: V) {
        this.view = view
    }

    override fun onViewReady(view: V) {}

    override fun viewDetached() {
        view = null
    }

    override fun onPresenterDestroy() {}
}
