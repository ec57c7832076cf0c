package com.opentable.mvp

import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the injected presenters: holds the view while one is attached, the interactor, the
 * schedulers and the subscriptions, which are cleared when the presenter is destroyed. Given the
 * date/time/party state, it hands each new global state to onGlobalStateUpdate.
 */
abstract class DaggerPresenter<V, I>(
    protected val interactor: I? = null,
    protected val schedulerProvider: SchedulerProvider = SchedulerProvider(),
    protected val compositeDisposable: CompositeDisposable = CompositeDisposable(),
    globalDTPState: GlobalDTPState? = null
) {
    var view: V? = null
        private set

    protected lateinit var dtpState: GlobalDTPState
    protected var lastGlobalState: GlobalState? = null
    private var stateSubscription: Disposable? = null

    init {
        if (globalDTPState != null) {
            dtpState = globalDTPState
            stateSubscription = globalDTPState.state
                .observeOn(schedulerProvider.mainThreadScheduler)
                .subscribe({ onGlobalStateUpdate(it) }, { })
        }
    }

    fun attachView(view: V) {
        this.view = view
        onViewAttached(view)
    }

    /** Attaches the view again, as a screen does when it resumes. */
    fun viewAttached(view: V) = attachView(view)

    fun detachView() {
        onViewDetached()
        view = null
    }

    open fun onViewAttached(view: V) {}

    open fun onViewDetached() {}

    open fun onGlobalStateUpdate(newState: GlobalState) {}

    open fun showRestoreDTP(newState: GlobalState) {}

    open fun onPresenterDestroy() {
        stateSubscription?.dispose()
        compositeDisposable.clear()
    }
}
